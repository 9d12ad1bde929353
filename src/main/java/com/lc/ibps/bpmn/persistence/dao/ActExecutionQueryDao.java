package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import java.util.List;

/**
 * <pre>
 * 描述：Activiti 运行时执行表 查询对象，用作查询接口
 * </pre>
 */
public interface ActExecutionQueryDao extends IQueryDao<String, ActExecutionPo> {

	/**
	 * 给定执行ID列表，返回这些执行及其子执行（PARENT_ID_/SUPER_EXEC_/PROC_INST_ID_ 在列表中）的ID
	 */
	List<String> getByInstList(List<String> instList);

}
