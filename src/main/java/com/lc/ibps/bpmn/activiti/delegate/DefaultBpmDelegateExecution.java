/*
 * Wraps an engine execution so callers can read its ids, node name, multi-instance kind and
 * variables both inside and outside an engine command. Each accessor calls inCommand() to pick a
 * path. With a live command context it reads the ExecutionEntity or the command's managers
 * directly. Otherwise it goes through RuntimeService or RepositoryService, keyed by the execution
 * or definition id. The static helpers are shared with the task wrapper, so both make the same
 * choice. Node lookups fall back to the deployed process definition when the entity has no
 * activity or the call is outside a command.
 */
package com.lc.ibps.bpmn.activiti.delegate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.runtime.ProcessInstance;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 引擎执行（DelegateExecution）的包装。
 * <pre>
 * 在引擎命令中（监听器、表达式）直接读写执行实体；
 * 命令之外（实体已脱离会话）经 RuntimeService 按执行ID 读写。
 * </pre>
 */
public class DefaultBpmDelegateExecution implements BpmDelegateExecution {

	/**
	 * The wrapped execution; outside a command only its ids are read from it, and variables go
	 * through RuntimeService by execution id.
	 */
	private final DelegateExecution execution;

	public DefaultBpmDelegateExecution(DelegateExecution execution) {
		this.execution = execution;
	}

	public DelegateExecution getDelegateExecution() {
		return execution;
	}

	@Override
	public String getId() {
		return execution.getId();
	}

	@Override
	public String getBpmnInstId() {
		return execution.getProcessInstanceId();
	}

	@Override
	public String getBpmnDefId() {
		return execution.getProcessDefinitionId();
	}

	@Override
	public String getNodeId() {
		return execution.getCurrentActivityId();
	}

	@Override
	public String getNodeName() {
		// The activity is read from the entity only inside a command. If it is null there, or the
		// call is outside a command, the name comes from the deployed definition instead, and is
		// null when the definition or node cannot be found.
		if (execution instanceof ExecutionEntity && inCommand()) {
			ActivityImpl activity = ((ExecutionEntity) execution).getActivity();
			if (activity != null) {
				return (String) activity.getProperty("name");
			}
		}
		ActivityImpl activity = findActivity(getBpmnDefId(), getNodeId());
		return activity == null ? null : (String) activity.getProperty("name");
	}

	@Override
	public String getSupperExecutionId() {
		// Inside a command the super execution id comes from the loaded process instance entity.
		// Outside, the process instance is queried by id, and a missing result or one that is not
		// an ExecutionEntity gives null.
		if (execution instanceof ExecutionEntity && inCommand()) {
			ExecutionEntity processInstance = ((ExecutionEntity) execution).getProcessInstance();
			return processInstance == null ? null : processInstance.getSuperExecutionId();
		}
		ProcessInstance instance = runtimeService().createProcessInstanceQuery()
				.processInstanceId(execution.getProcessInstanceId()).singleResult();
		return instance instanceof ExecutionEntity ? ((ExecutionEntity) instance).getSuperExecutionId() : null;
	}

	@Override
	public Object getSupperVariable(String name) {
		// Returns null when getSupperExecutionId finds no super execution, because the shared
		// helper short-circuits on a null id.
		return getSuperVariable(getSupperExecutionId(), name);
	}

	@Override
	public MultiInstanceType multiInstanceType() {
		// Uses the same two-step activity lookup as getNodeName; an activity missing in both
		// places maps to MultiInstanceType.NO through toMultiInstanceType.
		if (execution instanceof ExecutionEntity && inCommand()) {
			ActivityImpl activity = ((ExecutionEntity) execution).getActivity();
			if (activity != null) {
				return toMultiInstanceType(activity);
			}
		}
		return toMultiInstanceType(findActivity(getBpmnDefId(), getNodeId()));
	}

	@Override
	public boolean hasVariable(String name) {
		// The path is chosen on every call, so the same wrapper works inside a listener and later
		// from plain service code.
		if (inCommand()) {
			return execution.hasVariable(name);
		}
		return runtimeService().hasVariable(execution.getId(), name);
	}

	@Override
	public Object getVariable(String name) {
		if (inCommand()) {
			return execution.getVariable(name);
		}
		return runtimeService().getVariable(execution.getId(), name);
	}

	@Override
	public Map<String, Object> getVariables() {
		Map<String, Object> vars = inCommand() ? execution.getVariables() : runtimeService().getVariables(execution.getId());
		// Never returns null: a null map from either path becomes a new empty HashMap, and writes
		// to that map are not stored on the execution.
		return vars == null ? new HashMap<String, Object>() : vars;
	}

	@Override
	public void setVariable(String name, Object value) {
		if (inCommand()) {
			execution.setVariable(name, value);
		} else {
			runtimeService().setVariable(execution.getId(), name, value);
		}
	}

	@Override
	public void setVariables(Map<String, ? extends Object> variables) {
		if (inCommand()) {
			execution.setVariables(variables);
		} else {
			runtimeService().setVariables(execution.getId(), variables);
		}
	}

	@Override
	public void removeVariable(String name) {
		if (inCommand()) {
			execution.removeVariable(name);
		} else {
			runtimeService().removeVariable(execution.getId(), name);
		}
	}

	@Override
	public void removeVariables(Collection<String> names) {
		if (inCommand()) {
			execution.removeVariables(names);
		} else {
			runtimeService().removeVariables(execution.getId(), names);
		}
	}

	@Override
	public String toString() {
		return "DefaultBpmDelegateExecution[id=" + getId() + ", nodeId=" + getNodeId() + ", bpmnInstId=" + getBpmnInstId() + "]";
	}

	// ------------------------------------------------------------------ helpers (shared with the task wrapper)

	/** 当前线程是否在引擎命令中 */
	static boolean inCommand() {
		// A non-null command context means the current thread is running an engine command, where
		// entities are attached and can be read directly.
		return Context.getCommandContext() != null;
	}

	static RuntimeService runtimeService() {
		// A null bean lookup is turned into an IllegalStateException, so callers fail here rather
		// than with a NullPointerException later.
		RuntimeService service = AppUtil.getBean(RuntimeService.class);
		if (service == null) {
			throw new IllegalStateException("RuntimeService bean not found");
		}
		return service;
	}

	/** 父流程执行的变量；没有父流程返回null */
	static Object getSuperVariable(String superExecutionId, String name) {
		// A null super id returns before any lookup, which covers a process instance that has no
		// parent.
		if (superExecutionId == null) {
			return null;
		}
		if (inCommand()) {
			// Inside a command the super execution is loaded through the command's execution
			// entity manager; if it is not found, the result is null rather than an exception.
			ExecutionEntity superExecution = Context.getCommandContext().getExecutionEntityManager().findExecutionById(superExecutionId);
			return superExecution == null ? null : superExecution.getVariable(name);
		}
		return runtimeService().getVariable(superExecutionId, name);
	}

	/**
	 * 已发布流程定义中的节点。
	 *
	 * @param bpmnDefId 引擎的流程定义ID
	 * @param nodeId 节点ID
	 * @return 节点，找不到返回null
	 */
	public static ActivityImpl findActivity(String bpmnDefId, String nodeId) {
		// Null ids return null without touching the engine, and toMultiInstanceType then reads
		// that as NO.
		if (bpmnDefId == null || nodeId == null) {
			return null;
		}
		ProcessDefinitionEntity definition = null;
		if (inCommand()) {
			// Inside a command, the deployment manager of the current engine configuration
			// resolves the definition.
			definition = Context.getProcessEngineConfiguration().getDeploymentManager().findDeployedProcessDefinitionById(bpmnDefId);
		} else {
			RepositoryService repositoryService = AppUtil.getBean(RepositoryService.class);
			// Outside a command the definition is fetched only when the RepositoryService bean is
			// a RepositoryServiceImpl; any other implementation leaves definition null, so the
			// method returns null.
			if (repositoryService instanceof RepositoryServiceImpl) {
				definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(bpmnDefId);
			}
		}
		return definition == null ? null : definition.findActivity(nodeId);
	}

	/** 节点的多实例类型（解析器设置的属性 multiInstance） */
	public static MultiInstanceType toMultiInstanceType(ActivityImpl activity) {
		if (activity == null) {
			return MultiInstanceType.NO;
		}
		// The property must match "sequential" or "parallel" exactly; a null property or any other
		// value, for example "Parallel", gives NO.
		Object multiInstance = activity.getProperty("multiInstance");
		if ("sequential".equals(multiInstance)) {
			return MultiInstanceType.SEQUENTIAL;
		}
		if ("parallel".equals(multiInstance)) {
			return MultiInstanceType.PARALLEL;
		}
		return MultiInstanceType.NO;
	}
}
