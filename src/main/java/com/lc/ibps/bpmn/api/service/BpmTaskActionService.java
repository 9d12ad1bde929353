package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 任务办理服务。
 *
 */
public interface BpmTaskActionService {

	/**
	 * 办理任务。
	 *
	 * @param taskCmd 任务完成命令
	 * @return 是否成功
	 */
	boolean finishTask(TaskFinishCmd taskCmd);

	/**
	 * 办理任务（批量办理中的一个任务）。
	 *
	 * @param taskCmd 任务完成命令
	 * @param taskId 任务ID
	 */
	void finishTaskInner(TaskFinishCmd taskCmd, String taskId);

	/**
	 * 引擎任务创建时生成任务记录（不分配人员）。
	 *
	 * @param delegateTask 任务
	 */
	void create(BpmDelegateTask delegateTask);

	/**
	 * 删除任务记录。
	 *
	 * @param taskId 任务ID
	 */
	void remove(String taskId);

}
