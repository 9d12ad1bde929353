package com.lc.ibps.bpmn.api.plugin.session;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 任务处理插件会话。
 *
 */
public interface TaskActionPluginSession {

	/**
	 * 当前任务（引擎任务，可能为空）。
	 *
	 * @return BpmDelegateTask
	 */
	BpmDelegateTask getBpmDelegateTask();

	/**
	 * 任务完成命令。
	 *
	 * @return TaskFinishCmd
	 */
	TaskFinishCmd getTaskFinishCmd();

}
