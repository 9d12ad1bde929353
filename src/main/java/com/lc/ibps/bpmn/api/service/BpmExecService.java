package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 流程执行记录（BPM_EXEC）服务：由引擎事件压入、由驳回撤回弹出。
 *
 */
public interface BpmExecService {

	/**
	 * 开始或结束事件。
	 *
	 * @param nodeId 节点ID
	 * @param nodeType 节点类型（NodeType 的 key）
	 * @param procDefId 流程定义ID
	 * @param instId 流程实例ID
	 * @param parentExecId 上一执行记录ID（无时为 "0"）
	 */
	void pushStratOrEndEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId);

	void pushEndEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId);

	void pushEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId);

	/**
	 * 自动任务（服务、脚本、消息任务）。
	 *
	 * @param execution 执行
	 */
	void pushAutoTask(BpmDelegateExecution execution);

	/**
	 * 用户任务创建。
	 *
	 * @param task 任务
	 */
	void push(BpmDelegateTask task);

	/**
	 * 驳回（撤回）到指定节点。
	 */
	void pop(String instId, String currentNode, String currentToken, String handleMode, String destinationNode, String destinationToken, String userId);

	/**
	 * 驳回到发起节点。
	 */
	void popToStart(String instId, String currentNode, String handleMode, String userId);

}
