package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;

/**
 * <pre>
 * 描述：条件代理规则 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmAgentConditionDao extends IDao<String, BpmAgentConditionPo> {

}
