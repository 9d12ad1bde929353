/*
 * Carries the engine task being completed, and the finish command that triggered it, to
 * task-action plugins. Both are set once and returned exactly as given, null included. No copy or
 * check is made, so plugins see the caller's live objects.
 */
package com.lc.ibps.bpmn.activiti.plugin;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

/**
 * 任务处理插件会话：当前引擎任务及任务完成命令。
 */
public class DefaultTaskActionPluginSession implements TaskActionPluginSession {

	private final BpmDelegateTask bpmDelegateTask;
	private final TaskFinishCmd taskFinishCmd;

	public DefaultTaskActionPluginSession(BpmDelegateTask bpmDelegateTask, TaskFinishCmd taskFinishCmd) {
		this.bpmDelegateTask = bpmDelegateTask;
		this.taskFinishCmd = taskFinishCmd;
	}

	@Override
	public BpmDelegateTask getBpmDelegateTask() {
		return bpmDelegateTask;
	}

	@Override
	public TaskFinishCmd getTaskFinishCmd() {
		return taskFinishCmd;
	}

}
