package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

/**
 * <pre>
 * 描述：任务督办历史记录 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskSuperviseRecQueryDao extends IQueryDao<String, BpmTaskSuperviseRecPo> {

}
