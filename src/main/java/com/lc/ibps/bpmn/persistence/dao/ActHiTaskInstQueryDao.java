package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;

/**
 * <pre>
 * 描述：Activiti 历史任务表 查询对象，用作查询接口
 * </pre>
 */
public interface ActHiTaskInstQueryDao extends IQueryDao<String, ActHiTaskInstPo> {

}
