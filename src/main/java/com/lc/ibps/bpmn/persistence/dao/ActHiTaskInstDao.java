package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;

/**
 * <pre>
 * 描述：Activiti 历史任务表 操作对象，用作数据库操作
 * </pre>
 */
public interface ActHiTaskInstDao extends IDao<String, ActHiTaskInstPo> {

}
