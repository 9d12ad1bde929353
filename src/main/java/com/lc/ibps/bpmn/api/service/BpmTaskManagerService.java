package com.lc.ibps.bpmn.api.service;

import java.util.Map;

/**
 * 任务管理服务（终止流程等）。
 *
 */
public interface BpmTaskManagerService {

	/**
	 * 按任务终止流程。
	 *
	 * @param taskIds 任务ID，逗号分隔
	 * @param messageType 通知类型
	 * @param cause 原因
	 * @param curUser 当前用户
	 * @param ignorePermission 是否忽略权限
	 * @throws Exception 处理失败
	 */
	void endProcessByTaskIds(String taskIds, String messageType, String cause, String curUser, Boolean ignorePermission) throws Exception;

	/**
	 * 按任务终止流程（批量中的一个任务）。
	 *
	 * @param taskId 任务ID
	 * @param cause 原因
	 * @param curUser 当前用户
	 * @param taskIdInstIdMap 任务ID到流程实例ID
	 * @param instIdMap 已处理的流程实例
	 * @param ignorePermission 是否忽略权限
	 * @throws Exception 处理失败
	 */
	void endProcessByTaskId(String taskId, String cause, String curUser, Map<String, String> taskIdInstIdMap, Map<String, Integer> instIdMap, Boolean ignorePermission) throws Exception;

}
