package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

/**
 * <pre>
 * 描述：执行路径 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmExecSeqDao extends IDao<String, BpmExecSeqPo> {

}
