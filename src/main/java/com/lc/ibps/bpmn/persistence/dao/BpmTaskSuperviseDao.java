package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

/**
 * <pre>
 * 描述：任务处理督办 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskSuperviseDao extends IDao<String, BpmTaskSupervisePo> {

}
