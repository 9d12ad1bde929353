package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;

/**
 * <pre>
 * 描述：代理的流程定义 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmAgentDefDao extends IDao<String, BpmAgentDefPo> {

}
