/*
 * Template for task actions: execute runs the pre hook, completes the engine task when
 * isNeedCompleteTask allows, updates the stored to-do rows, then runs the post hook with the
 * current user. Subclasses change behaviour by overriding the hooks, the completion flag, the exec
 * status or updateTaskData; the services they need are setter-injected.
 */
package com.lc.ibps.bpmn.handler.userTask;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

/**
 * 任务动作处理器基类：前置处理 → 完成引擎任务（有目标节点时跳转）→ 更新待办数据 → 后置处理
 */
public abstract class AbstractTaskActionHandler implements ITaskActionHandler {

	protected NatTaskService natTaskService;
	protected BpmInstRepository bpmInstRepository;
	protected BpmActionService bpmActionService;

	@Autowired
	public void setNatTaskService(NatTaskService natTaskService) {
		this.natTaskService = natTaskService;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService) {
		this.bpmActionService = bpmActionService;
	}

	/**
	 * 是否需要完成引擎任务
	 */
	public boolean isNeedCompleteTask() {
		return true;
	}

	/**
	 * 动作对应的执行记录状态
	 */
	public Short getExecStatus() {
		return BpmExecPo.EXEC_STATUS_COMPLETE;
	}

	/**
	 * 完成任务前的处理
	 */
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
	}

	/**
	 * 完成任务后的处理
	 */
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
	}

	/**
	 * 更新待办数据：保留当前用户的待办并标记为已办
	 */
	protected void updateTaskData(TaskActionPluginSession pluginSession, IBpmTask bpmTask) {
		String curUser = pluginSession.getTaskFinishCmd().getCurUser();
		// Rows are cleared for the current user before the task's rows get status handled; the id
		// used is the stored task id, not the engine task id.
		bpmActionService.removeTaskDataOfCompleted(bpmTask.getId(), curUser);
		bpmActionService.updateTaskDataOfTaskStatus(bpmTask.getId(), "handled");
	}

	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		TaskFinishCmd cmd = pluginSession.getTaskFinishCmd();
		preActionHandler(pluginSession, pluginDefine);

		// The stored task travels in the command's transit variables under bpmTask_; it may be
		// null, and then the to-do update is skipped.
		IBpmTask bpmTask = (IBpmTask) cmd.getTransitVars("bpmTask_");
		if (isNeedCompleteTask()) {
			BpmDelegateTask delegateTask = pluginSession.getBpmDelegateTask();
			// Engine task id, by preference: the delegate task, else the stored task's engine id,
			// else the id on the command.
			String taskId = delegateTask != null ? delegateTask.getId() : (bpmTask != null ? bpmTask.getTaskId() : cmd.getTaskId());
			Map<String, Object> variables = cmd.getVariables();
			String destination = cmd.getDestination();
			// A non-blank destination completes the task toward that single node; otherwise the
			// engine follows its normal flow.
			if (StringUtil.isNotBlank(destination)) {
				natTaskService.completeTask(taskId, variables, new String[] { destination });
			} else {
				natTaskService.completeTask(taskId, variables);
			}
		}
		if (bpmTask != null) {
			updateTaskData(pluginSession, bpmTask);
		}
		afterActionHandler(pluginSession, pluginDefine, cmd.getCurUser());
		// Always reports true; failures surface only as exceptions from the calls above.
		return true;
	}
}
