/*
 * Service contract with two jobs. It runs a node's configured actions at lifecycle points, and it
 * maintains the to-do rows derived from tasks. The to-do methods are mostly keyed by task ID. They
 * cover creation, status updates, locking, assignment, shift, delegate and unshift moves, copying,
 * and removal.
 */
package com.lc.ibps.bpmn.api.service;

import java.util.List;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * 流程动作服务：节点的动作设置（脚本等）及待办数据（BPM_TASK_LIST）的维护。
 *
 */
public interface BpmActionService {

	/**
	 * 执行节点的动作设置。
	 *
	 * @param cmd 命令
	 * @param procDefId 流程定义ID
	 * @param nodeId 节点ID
	 * @param settingType 设置类型（如 startScript、createScript、completeScript、endScript、beforeScript、afterScript）
	 * @param actionName 动作名称
	 * @param nodeDef 节点定义
	 * @param delegateTask 任务或执行
	 * @return 是否执行
	 */
	boolean execute(ActionCmd cmd, String procDefId, String nodeId, String settingType, String actionName, IBpmNodeDefine nodeDef, BpmVariable delegateTask);

	/**
	 * 为新建的任务生成待办数据。
	 *
	 * @param execution 任务
	 * @param cmd 命令
	 */
	void createTaskDataByBatch(BpmDelegateTask execution, ActionCmd cmd);

	void updateTaskDataOfInstStatus(String instId, String instStatus);

	void updateTaskDataOfInstStatusByBpmInstId(String processInstId, String instStatus);

	void updateTaskDataOfTaskStatus(String taskId, String taskStatus);

	void removeTaskDataOfCompleted(String taskId, String currUserId);

	void removeTaskDatas(String taskId);

	void copyTaskDataOfTaskStatus(String taskId, String settingTaskStatusHandled);

	void assigneeTaskData(String taskId, List<String> assignerIds);

	void updateTaskDataOfTaskLocked(String taskId, String currentUserId, String locked);

	void shiftTaskDatas(String taskId, String owner, List<String> assigners);

	void delegateTaskDatas(String taskId, String owner, List<String> assigners);

	void unshiftTaskDatas(String taskId, String owner, List<String> assigners);

	/**
	 * Takes several task IDs and one status, where updateTaskDataOfTaskStatus takes a single task
	 * ID.
	 */
	void updateTasksDataOfTaskStatus(List<String> ids, String status);

}
