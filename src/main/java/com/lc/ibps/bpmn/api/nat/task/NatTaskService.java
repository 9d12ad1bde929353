package com.lc.ibps.bpmn.api.nat.task;

import java.util.Map;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 引擎的任务服务（ID 均为引擎的ID）。
 *
 */
public interface NatTaskService {

	/**
	 * 取任务（包括当前命令中正在完成的任务）。
	 *
	 * @param taskId 任务ID
	 * @return 任务，不存在时为空
	 */
	BpmDelegateTask getByTaskId(String taskId);

	/**
	 * 取任务的变量。
	 *
	 * @param taskId 任务ID
	 * @param name 变量名
	 * @return 值
	 */
	Object getVariable(String taskId, String name);

	/**
	 * 取任务的所有变量。
	 *
	 * @param taskId 任务ID
	 * @return 变量
	 */
	Map<String, Object> getVariables(String taskId);

	/**
	 * 完成任务，按流程定义流转。
	 *
	 * @param taskId 任务ID
	 * @param variables 流程变量（可为空）
	 */
	void completeTask(String taskId, Map<String, Object> variables);

	/**
	 * 完成任务，并跳到指定节点（驳回、撤回、自由跳转）；目标为空时按流程定义流转。
	 *
	 * @param taskId 任务ID
	 * @param variables 流程变量（可为空）
	 * @param destinations 目标节点ID
	 */
	void completeTask(String taskId, Map<String, Object> variables, String[] destinations);

}
