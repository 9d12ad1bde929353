/*
 * Wraps an engine task in the same way as the execution wrapper, choosing a path on each call with
 * the shared inCommand() check. Inside an engine command it reads the TaskEntity, its execution
 * and its process instance directly. Outside a command it goes through TaskService by task id, or
 * RuntimeService by process instance id. Super variables, deployed activity lookup and the
 * multi-instance mapping reuse the execution wrapper's static helpers, so both wrappers resolve
 * them the same way.
 */
package com.lc.ibps.bpmn.activiti.delegate;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.runtime.ProcessInstance;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 引擎任务（DelegateTask / TaskEntity）的包装。
 * <pre>
 * 在引擎命令中（任务监听器）直接读写任务实体的变量（向上到执行、流程实例）；
 * 命令之外（查询得到的脱离会话的任务）经 TaskService 按任务ID 读写。
 * </pre>
 */
public class DefaultBpmDelegateTask implements BpmDelegateTask {

	/**
	 * The wrapped task; outside a command its variables are read and written by its id through
	 * TaskService.
	 */
	private final DelegateTask task;

	public DefaultBpmDelegateTask(DelegateTask task) {
		this.task = task;
	}

	public DelegateTask getDelegateTask() {
		return task;
	}

	@Override
	public String getId() {
		return task.getId();
	}

	@Override
	public String getName() {
		return task.getName();
	}

	@Override
	public String getTaskDefinitionKey() {
		return task.getTaskDefinitionKey();
	}

	@Override
	public String getExecutionId() {
		return task.getExecutionId();
	}

	@Override
	public String getProcessInstanceId() {
		return task.getProcessInstanceId();
	}

	@Override
	public String getBpmnDefId() {
		return task.getProcessDefinitionId();
	}

	@Override
	public Date getCreateTime() {
		return task.getCreateTime();
	}

	@Override
	public String getSupperExecutionId() {
		// A task without a process instance id has no super execution, so null is returned before
		// any entity access or query.
		if (task.getProcessInstanceId() == null) {
			return null;
		}
		// Inside a command the super id is read from the task's loaded process instance. Outside,
		// the process instance is queried by id, and a missing result or one that is not an
		// ExecutionEntity gives null.
		if (task instanceof TaskEntity && DefaultBpmDelegateExecution.inCommand()) {
			ExecutionEntity processInstance = ((TaskEntity) task).getProcessInstance();
			return processInstance == null ? null : processInstance.getSuperExecutionId();
		}
		ProcessInstance instance = DefaultBpmDelegateExecution.runtimeService().createProcessInstanceQuery()
				.processInstanceId(task.getProcessInstanceId()).singleResult();
		return instance instanceof ExecutionEntity ? ((ExecutionEntity) instance).getSuperExecutionId() : null;
	}

	@Override
	public Object getSupperVariable(String name) {
		// Delegates to the shared helper, which returns null when getSupperExecutionId gives null.
		return DefaultBpmDelegateExecution.getSuperVariable(getSupperExecutionId(), name);
	}

	@Override
	public MultiInstanceType multiInstanceType() {
		// A task with no execution id, or a call outside a command, skips straight to the deployed
		// definition lookup.
		if (task instanceof TaskEntity && task.getExecutionId() != null && DefaultBpmDelegateExecution.inCommand()) {
			ExecutionEntity execution = ((TaskEntity) task).getExecution();
			ActivityImpl activity = execution == null ? null : execution.getActivity();
			// The execution's current activity is used only when its id equals the task definition
			// key. Otherwise, for example when the execution already points at another node, the
			// node is looked up in the deployed definition by the task definition key.
			if (activity != null && activity.getId().equals(task.getTaskDefinitionKey())) {
				return DefaultBpmDelegateExecution.toMultiInstanceType(activity);
			}
		}
		return DefaultBpmDelegateExecution.toMultiInstanceType(
				DefaultBpmDelegateExecution.findActivity(getBpmnDefId(), getTaskDefinitionKey()));
	}

	@Override
	public boolean hasVariable(String name) {
		if (DefaultBpmDelegateExecution.inCommand()) {
			return task.hasVariable(name);
		}
		return taskService().hasVariable(task.getId(), name);
	}

	@Override
	public Object getVariable(String name) {
		if (DefaultBpmDelegateExecution.inCommand()) {
			return task.getVariable(name);
		}
		return taskService().getVariable(task.getId(), name);
	}

	@Override
	public Map<String, Object> getVariables() {
		Map<String, Object> vars = DefaultBpmDelegateExecution.inCommand() ? task.getVariables() : taskService().getVariables(task.getId());
		// As in the execution wrapper, a null map becomes a new empty HashMap, so callers never
		// get null, and writes to that map are not stored on the task.
		return vars == null ? new HashMap<String, Object>() : vars;
	}

	@Override
	public void setVariable(String name, Object value) {
		if (DefaultBpmDelegateExecution.inCommand()) {
			task.setVariable(name, value);
		} else {
			taskService().setVariable(task.getId(), name, value);
		}
	}

	@Override
	public void setVariables(Map<String, ? extends Object> variables) {
		if (DefaultBpmDelegateExecution.inCommand()) {
			task.setVariables(variables);
		} else {
			taskService().setVariables(task.getId(), variables);
		}
	}

	@Override
	public void removeVariable(String name) {
		if (DefaultBpmDelegateExecution.inCommand()) {
			task.removeVariable(name);
		} else {
			taskService().removeVariable(task.getId(), name);
		}
	}

	@Override
	public void removeVariables(Collection<String> names) {
		if (DefaultBpmDelegateExecution.inCommand()) {
			task.removeVariables(names);
		} else {
			taskService().removeVariables(task.getId(), names);
		}
	}

	private static TaskService taskService() {
		// A null bean lookup becomes an IllegalStateException at the point of use instead of a
		// NullPointerException in the variable call.
		TaskService service = AppUtil.getBean(TaskService.class);
		if (service == null) {
			throw new IllegalStateException("TaskService bean not found");
		}
		return service;
	}

	@Override
	public String toString() {
		return "DefaultBpmDelegateTask[id=" + getId() + ", name=" + getName() + ", nodeId=" + getTaskDefinitionKey() + "]";
	}
}
