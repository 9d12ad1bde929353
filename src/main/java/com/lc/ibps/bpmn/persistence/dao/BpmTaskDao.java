package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

/**
 * <pre>
 * 描述：流程任务 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskDao extends IDao<String, BpmTaskPo> {

}
