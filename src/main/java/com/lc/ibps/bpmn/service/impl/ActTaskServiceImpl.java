/*
 * Adds one more parallel countersign task beside an existing one, inside a single Activiti engine
 * command. createTask opens a new concurrent child execution under the task execution's parent, at
 * the same activity. It gives the child the next loop counter and the given user as assignee, then
 * runs the activity's inner behaviour on it so task creation and its listeners happen the normal
 * way. Per-thread context set for the listeners is cleared in a finally block, and the created
 * task is copied into an ActTaskPo.
 */
package com.lc.ibps.bpmn.service.impl;

import java.lang.reflect.Field;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.activiti.BpmEngineListener;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.service.ActTaskService;

/**
 * 并行会签补签：在会签根执行下新建并发执行，并由会签内部行为创建任务（触发任务创建监听，按原任务的执行记录入栈）
 */
@Service
public class ActTaskServiceImpl implements ActTaskService {

	private ProcessEngine processEngine;

	/**
	 * Injected lazily, so the engine is resolved on first use rather than when this bean is
	 * created.
	 */
	@Autowired
	@Lazy
	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Override
	public ActTaskPo createTask(final String taskId, final String userId) {
		// Runs as a Command through the management service, so all reads and writes below share
		// one engine command context.
		return processEngine.getManagementService().executeCommand(new Command<ActTaskPo>() {
			@Override
			public ActTaskPo execute(CommandContext commandContext) {
				TaskEntity task = commandContext.getTaskEntityManager().findTaskById(taskId);
				if (task == null) {
					throw new IllegalArgumentException("task " + taskId + " not found");
				}
				ExecutionEntity execution = task.getExecution();
				ActivityImpl activity = execution.getActivity();
				// The task's execution must have a parent; every child of that parent is scanned
				// for its local loopCounter.
				ExecutionEntity parent = execution.getParent();

				// Starting at -1 means that if no child carries an Integer loopCounter, the new
				// child gets 0. With children at 0, 1 and 2 it gets 3; values that are not
				// Integers are ignored.
				int loopCounter = -1;
				for (ExecutionEntity sibling : parent.getExecutions()) {
					Object counter = sibling.getVariableLocal("loopCounter");
					if (counter instanceof Integer && (Integer) counter > loopCounter) {
						loopCounter = (Integer) counter;
					}
				}

				// Concurrent, non-scope and active, so it stands as one more parallel branch at
				// the source task's activity.
				ExecutionEntity child = parent.createExecution();
				child.setActive(true);
				child.setConcurrent(true);
				child.setScope(false);
				child.setActivity(activity);
				child.setVariableLocal("loopCounter", loopCounter + 1);
				child.setVariableLocal("assignee", new DefaultBpmIdentity(userId, null, DefaultBpmIdentity.TYPE_EMPLOYEE));

				// 补签的动作命令：调用方没有登记时按当前用户登记，任务创建监听据此写待办等
				String instId = (String) execution.getVariable("instanceId_");
				IbpsTaskFinishCmd cmd = null;
				// Registers a command only when none exists for the instance, and keeps it in cmd
				// so the finally block removes only what this method added.
				if (BpmnContextUtil.getActionCmd(instId) == null) {
					cmd = new IbpsTaskFinishCmd(taskId, ActionType.ADD_SIGN.getKey());
					cmd.setInstId(instId);
					BpmnContextUtil.setActionCmd(cmd);
				}
				// Thread-local marker holding the source task id for the listeners; finally
				// removes it even when execution fails.
				BpmEngineListener.ADD_SIGN_SOURCE.set(taskId);
				ActivityBehavior behavior = activity.getActivityBehavior();
				// The multi-instance wrapper is bypassed by reading its private
				// innerActivityBehavior field, so only the inner behaviour runs on the child.
				// Runtime exceptions pass through unchanged, while checked ones such as reflection
				// errors are wrapped in IllegalStateException.
				try {
					if (behavior instanceof MultiInstanceActivityBehavior) {
						Field field = MultiInstanceActivityBehavior.class.getDeclaredField("innerActivityBehavior");
						field.setAccessible(true);
						behavior = (ActivityBehavior) field.get(behavior);
					}
					behavior.execute((ActivityExecution) child);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				} finally {
					BpmEngineListener.ADD_SIGN_SOURCE.remove();
					if (cmd != null) {
						BpmnContextUtil.removeActionCmd(instId);
					}
				}

				// Throws when no task was created on the child. When several exist the first is
				// used, and a missing assignee is filled with userId.
				List<TaskEntity> tasks = commandContext.getTaskEntityManager().findTasksByExecutionId(child.getId());
				if (tasks == null || tasks.isEmpty()) {
					throw new IllegalStateException("no task created for execution " + child.getId());
				}
				TaskEntity newTask = tasks.get(0);
				if (newTask.getAssignee() == null) {
					newTask.setAssignee(userId);
				}
				ActTaskPo po = new ActTaskPo();
				po.setId(newTask.getId());
				po.setExecutionId(newTask.getExecutionId());
				po.setProcInstId(newTask.getProcessInstanceId());
				po.setProcDefId(newTask.getProcessDefinitionId());
				po.setName(newTask.getName());
				po.setTaskDefKey(newTask.getTaskDefinitionKey());
				po.setAssignee(newTask.getAssignee());
				po.setParentTaskId(newTask.getParentTaskId());
				po.setPriority(newTask.getPriority());
				return po;
			}
		});
	}
}
