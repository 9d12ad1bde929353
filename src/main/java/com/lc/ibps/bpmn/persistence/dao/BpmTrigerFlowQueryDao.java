package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

/**
 * <pre>
 * 描述：流程触发配置 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTrigerFlowQueryDao extends IQueryDao<String, BpmTrigerFlowPo> {

}
