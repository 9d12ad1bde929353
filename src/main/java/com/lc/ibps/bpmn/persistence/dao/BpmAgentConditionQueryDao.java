package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;

/**
 * <pre>
 * 描述：条件代理规则 查询对象，用作查询接口
 * </pre>
 */
public interface BpmAgentConditionQueryDao extends IQueryDao<String, BpmAgentConditionPo> {

}
