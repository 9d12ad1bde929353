package com.lc.ibps.bpmn.activiti.nat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.cmd.CompleteTaskCmd;
import org.activiti.engine.impl.cmd.StartProcessInstanceCmd;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.ScopeImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.activiti.delegate.DefaultBpmDelegateTask;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;

/**
 * 引擎的流程实例服务和任务服务。
 * <pre>
 * 1. 完成任务时，任务在本线程登记为“正在完成”，命令期间 getByTaskId 仍能取到它（任务实体已删除）；
 * 2. 带目标节点的完成（驳回、撤回、跳转）与启动：在同一个引擎命令中，临时把当前节点（或开始节点）的
 *    出口换成一条到目标节点的连线，完成（启动）后恢复；节点对象在定义缓存中共享，故按节点加锁；
 * 3. 引擎自己结束实例时（流程结束监听器），本线程登记该实例，endProcInst 对它不做处理。
 * </pre>
 */
@Service
public class NatRuntimeServiceImpl implements NatProInstService, NatTaskService {

	/** 本线程正在完成的任务：任务ID → 任务 */
	private static final ThreadLocal<Map<String, BpmDelegateTask>> COMPLETING = new ThreadLocal<Map<String, BpmDelegateTask>>();
	/** 本线程中引擎正在结束的流程实例（引擎ID） */
	private static final ThreadLocal<Set<String>> ENDING = new ThreadLocal<Set<String>>();

	private RuntimeService runtimeService;
	private TaskService taskService;
	private ManagementService managementService;

	/**
	 * The engine services are injected as lazy proxies and resolved on first use.
	 */
	@Autowired
	@Lazy
	public void setRuntimeService(RuntimeService runtimeService) {
		this.runtimeService = runtimeService;
	}

	@Autowired
	@Lazy
	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}

	@Autowired
	@Lazy
	public void setManagementService(ManagementService managementService) {
		this.managementService = managementService;
	}

	// ------------------------------------------------------------------ thread-locals

	private static Map<String, BpmDelegateTask> completing() {
		// The map is created on demand. completeTask removes the thread-local once it is empty, so
		// nothing lingers on pooled threads.
		Map<String, BpmDelegateTask> map = COMPLETING.get();
		if (map == null) {
			map = new LinkedHashMap<String, BpmDelegateTask>();
			COMPLETING.set(map);
		}
		return map;
	}

	/** 本线程是否正在完成该任务 */
	public static boolean isCompleting(String taskId) {
		Map<String, BpmDelegateTask> map = COMPLETING.get();
		return map != null && taskId != null && map.containsKey(taskId);
	}

	/** 登记：引擎正在结束该实例（监听器在结束处理前后调用） */
	public static void beginEngineEnd(String bpmnInstId) {
		Set<String> set = ENDING.get();
		if (set == null) {
			set = new HashSet<String>();
			ENDING.set(set);
		}
		// This is a set, not a counter. Two begins for one id are undone by a single finish.
		set.add(bpmnInstId);
	}

	public static void finishEngineEnd(String bpmnInstId) {
		Set<String> set = ENDING.get();
		if (set != null) {
			set.remove(bpmnInstId);
			if (set.isEmpty()) {
				ENDING.remove();
			}
		}
	}

	public static boolean isEngineEnding(String bpmnInstId) {
		Set<String> set = ENDING.get();
		return set != null && set.contains(bpmnInstId);
	}

	// ------------------------------------------------------------------ NatProInstService

	@Override
	public String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUser) {
		return startProcInst(bpmnDefId, businessKey, variables, startUser, null);
	}

	@Override
	public String startProcInst(final String bpmnDefId, final String businessKey, final Map<String, Object> variables, String startUser,
			final String[] destinations) {
		// The authenticated user is bound to the thread. The previous value is restored in
		// finally, so the caller keeps its own user.
		String previousUser = Authentication.getAuthenticatedUserId();
		Authentication.setAuthenticatedUserId(startUser);
		try {
			// A jump is made only when the first destination is non-blank. A blank first entry
			// means an ordinary start.
			final boolean jump = destinations != null && destinations.length > 0 && !StringUtil.isBlank(destinations[0]);
			return managementService.executeCommand(new Command<String>() {
				@Override
				public String execute(CommandContext commandContext) {
					// Redirect, start and restore all run in one command context.
					ProcessDefinitionEntity definition = commandContext.getProcessEngineConfiguration().getDeploymentManager()
							.findDeployedProcessDefinitionById(bpmnDefId);
					ActivityImpl initial = definition.getInitial();
					// 普通启动也锁开始节点：跳转启动会临时替换它的出口
					synchronized (initial) {
						// For an ordinary start, saved stays null and restore is skipped.
						List<PvmTransition> saved = jump ? redirect(initial, findTargets(definition, destinations)) : null;
						try {
							ProcessInstance instance = new StartProcessInstanceCmd<ProcessInstance>(null, bpmnDefId, businessKey, variables)
									.execute(commandContext);
							return instance.getId();
						} finally {
							if (saved != null) {
								restore(initial, saved);
							}
						}
					}
				}
			});
		} finally {
			Authentication.setAuthenticatedUserId(previousUser);
		}
	}

	@Override
	public void suspendProcInstById(String bpmnInstId) {
		runtimeService.suspendProcessInstanceById(bpmnInstId);
	}

	@Override
	public void activateProcInstById(String bpmnInstId) {
		runtimeService.activateProcessInstanceById(bpmnInstId);
	}

	@Override
	public void endProcInst(String bpmnInstId) {
		// This returns when the engine itself is ending this instance on this thread, so the
		// instance is not deleted twice from inside its end listener.
		if (StringUtil.isBlank(bpmnInstId) || isEngineEnding(bpmnInstId)) {
			return;
		}
		ProcessInstance instance = runtimeService.createProcessInstanceQuery().processInstanceId(bpmnInstId).singleResult();
		if (instance == null || instance.isEnded()) {
			return;
		}
		// Registering before the delete makes end listeners fired by the delete see
		// isEngineEnding, so a nested endProcInst returns early.
		beginEngineEnd(bpmnInstId);
		try {
			runtimeService.deleteProcessInstance(bpmnInstId, "endProcess");
		} finally {
			finishEngineEnd(bpmnInstId);
		}
	}

	/**
	 * 取变量。NatProInstService（执行ID）与 NatTaskService（任务ID）的同名方法由本方法实现：
	 * 引擎的ID 在各表之间不重复，ID 是任务（含本线程正在完成的任务）时取任务的变量，否则取执行的变量。
	 */
	@Override
	public Object getVariable(String id, String name) {
		Map<String, BpmDelegateTask> map = COMPLETING.get();
		// During CompleteTaskCmd the task entity is already deleted, so variables come from the
		// registered wrapper.
		if (map != null && map.containsKey(id)) {
			return map.get(id).getVariable(name);
		}
		if (isTask(id)) {
			return taskService.getVariable(id, name);
		}
		return runtimeService.getVariable(id, name);
	}

	/**
	 * 取所有变量（任务或执行，同 {@link #getVariable(String, String)}）；都不存在时返回空Map。
	 */
	@Override
	public Map<String, Object> getVariables(String id) {
		Map<String, BpmDelegateTask> map = COMPLETING.get();
		if (map != null && map.containsKey(id)) {
			return map.get(id).getVariables();
		}
		if (isTask(id)) {
			return taskService.getVariables(id);
		}
		// An unknown id gives an empty map instead of being passed to the engine.
		if (id == null || runtimeService.createExecutionQuery().executionId(id).count() == 0) {
			return new HashMap<String, Object>();
		}
		return runtimeService.getVariables(id);
	}

	private boolean isTask(String id) {
		return id != null && taskService.createTaskQuery().taskId(id).count() > 0;
	}

	@Override
	public void setVariable(String executionId, String name, Object value) {
		runtimeService.setVariable(executionId, name, value);
	}

	@Override
	public void setVariableLocal(String executionId, String name, Object value) {
		runtimeService.setVariableLocal(executionId, name, value);
	}

	// ------------------------------------------------------------------ NatTaskService

	@Override
	public BpmDelegateTask getByTaskId(String taskId) {
		if (taskId == null) {
			return null;
		}
		Map<String, BpmDelegateTask> map = COMPLETING.get();
		if (map != null && map.containsKey(taskId)) {
			return map.get(taskId);
		}
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		if (task == null) {
			return null;
		}
		return new DefaultBpmDelegateTask((TaskEntity) task);
	}

	@Override
	public void completeTask(String taskId, Map<String, Object> variables) {
		completeTask(taskId, variables, null);
	}

	@Override
	public void completeTask(final String taskId, final Map<String, Object> variables, final String[] destinations) {
		managementService.executeCommand(new Command<Void>() {
			@Override
			public Void execute(CommandContext commandContext) {
				TaskEntity task = commandContext.getTaskEntityManager().findTaskById(taskId);
				if (task == null) {
					throw new ActivitiObjectNotFoundException("Cannot find task with id " + taskId, Task.class);
				}
				Map<String, BpmDelegateTask> map = completing();
				// Only the call that registered the task removes it. A nested completion of the
				// same task on this thread reuses the entry.
				boolean registered = !map.containsKey(taskId);
				if (registered) {
					map.put(taskId, new DefaultBpmDelegateTask(task));
				}
				try {
					ExecutionEntity execution = task.getExecution();
					ActivityImpl current = execution == null ? null : execution.getActivity();
					// A task with no current activity completes normally, without a lock.
					if (current == null) {
						new CompleteTaskCmd(taskId, variables).execute(commandContext);
						return null;
					}
					boolean jump = destinations != null && destinations.length > 0 && !StringUtil.isBlank(destinations[0]);
					// Activity objects are shared through the cached definition. Every completion
					// locks, so none sees the temporary transitions of a jump.
					synchronized (current) {
						if (!jump) {
							new CompleteTaskCmd(taskId, variables).execute(commandContext);
							return null;
						}
						ProcessDefinitionEntity definition = (ProcessDefinitionEntity) execution.getProcessDefinition();
						// Targets are resolved before redirect, so an unknown node throws before
						// any transition is changed.
						List<ActivityImpl> targets = findTargets(definition, destinations);
						List<PvmTransition> saved = redirect(current, targets);
						try {
							new CompleteTaskCmd(taskId, variables).execute(commandContext);
						} finally {
							restore(current, saved);
						}
					}
					return null;
				} finally {
					if (registered) {
						map.remove(taskId);
						if (map.isEmpty()) {
							COMPLETING.remove();
						}
					}
				}
			}
		});
	}

	// ------------------------------------------------------------------ transitions swap

	private static List<ActivityImpl> findTargets(ScopeImpl definition, String[] destinations) {
		List<ActivityImpl> targets = new ArrayList<ActivityImpl>();
		for (String destination : destinations) {
			// Blank entries are skipped. An id missing from the definition throws
			// ActivitiException.
			if (StringUtil.isBlank(destination)) {
				continue;
			}
			ActivityImpl target = definition.findActivity(destination);
			if (target == null) {
				throw new ActivitiException("Target node '" + destination + "' not found in process definition");
			}
			targets.add(target);
		}
		return targets;
	}

	/**
	 * 把节点的出口临时换成到目标节点的连线。
	 *
	 * @return 原来的出口
	 */
	private static List<PvmTransition> redirect(ActivityImpl activity, List<ActivityImpl> targets) {
		List<PvmTransition> outgoing = activity.getOutgoingTransitions();
		List<PvmTransition> saved = new ArrayList<PvmTransition>(outgoing);
		// This clears the live list. The saved copy keeps the original transitions for restore.
		outgoing.clear();
		for (ActivityImpl target : targets) {
			TransitionImpl transition = activity.createOutgoingTransition();
			transition.setDestination(target);
		}
		return saved;
	}

	private static void restore(ActivityImpl activity, List<PvmTransition> saved) {
		List<PvmTransition> outgoing = activity.getOutgoingTransitions();
		for (PvmTransition transition : outgoing) {
			// setDestination put the temporary transitions on the targets' incoming lists. They
			// are removed there too, or stray incoming transitions would build up.
			if (!saved.contains(transition) && transition.getDestination() != null) {
				transition.getDestination().getIncomingTransitions().remove(transition);
			}
		}
		outgoing.clear();
		outgoing.addAll(saved);
	}

}
