/*
 * Read-only lookups of execution-path records by target execution id, source execution id or
 * source process execution id. It builds on the generic string-keyed IQueryDao.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import java.util.List;

/**
 * <pre>
 * 描述：执行路径 查询对象，用作查询接口
 * </pre>
 */
public interface BpmExecSeqQueryDao extends IQueryDao<String, BpmExecSeqPo> {

	List<BpmExecSeqPo> findByTargetExecId(String targetExecId);

	List<BpmExecSeqPo> findBySrcExecId(String srcExecId);

	List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId);

}
