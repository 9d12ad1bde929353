package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

/**
 * <pre>
 * 描述：Activiti 运行时任务表 操作对象，用作数据库操作
 * </pre>
 */
public interface ActTaskDao extends IDao<String, ActTaskPo> {

}
