package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;

/**
 * <pre>
 * 描述：任务追踪 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskListDao extends IDao<String, BpmTaskListPo> {

}
