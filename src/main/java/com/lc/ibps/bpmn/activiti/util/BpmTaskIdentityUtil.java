/*
 * Finds who should execute a task the engine has just created. It first searches the tasks held in
 * the current process context for the task's instance and uses a matching task's identity list.
 * Otherwise it reads the task's stored identities from the repository.
 */
package com.lc.ibps.bpmn.activiti.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * 任务的执行人（代理人的待办由 BpmTaskChange.assign 另行写入）
 */
public class BpmTaskIdentityUtil {

	private BpmTaskIdentityUtil() {
	}

	/**
	 * 刚创建的任务的执行人：上下文中任务的分配身份，否则取任务的候选人
	 */
	public static List<BpmIdentity> getQualfiedExecutors(BpmDelegateTask delegateTask, ActionCmd cmd) {
		String taskId = delegateTask.getId();
		// The instance ID comes from the task variable instanceId_ and falls back to the command;
		// with neither, the context is skipped and only the repository is asked.
		String instId = (String) delegateTask.getVariable("instanceId_");
		if (instId == null && cmd != null) {
			instId = cmd.getInstId();
		}
		Set<IBpmTask> tasks = instId == null ? null : BpmnContextUtil.getByInstId(instId);
		if (BeanUtils.isNotEmpty(tasks)) {
			for (IBpmTask task : tasks) {
				// A context task matches when either its own ID or its engine task ID equals the
				// delegate task's ID.
				if (!taskId.equals(task.getId()) && !taskId.equals(task.getTaskId())) {
					continue;
				}
				// A match that is not a BpmTaskPo, or whose identity list is empty, does not end
				// the search; later tasks and finally the repository are tried.
				if (task instanceof BpmTaskPo && BeanUtils.isNotEmpty(((BpmTaskPo) task).getIdentityList())) {
					// Returns a new list, so adding to or removing from the result leaves the
					// context task's list unchanged.
					return new ArrayList<BpmIdentity>(((BpmTaskPo) task).getIdentityList());
				}
			}
		}
		BpmTaskRepository repository = AppUtil.getBean(BpmTaskRepository.class);
		List<BpmIdentity> identities = repository == null ? null : repository.findIdentitysByTask(taskId);
		// Never returns null: a missing repository bean or a null result gives an empty list.
		return identities == null ? new ArrayList<BpmIdentity>() : identities;
	}
}
