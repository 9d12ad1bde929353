/*
 * Receives engine execution and task events and routes them by the scope string fixed at
 * construction, writing the platform's instance, task, sign, approval and execution-stack records
 * through Spring beans. The action command for the instance, fetched from BpmnContextUtil by
 * instance ID, supplies assignees, variables and the current user, and several steps are skipped
 * when it is absent. Thread-local state links calls: ADD_SIGN_SOURCE turns a task creation into an
 * added-sign copy, and COMPLETED lets the delete event that follows a complete on the same thread
 * leave the platform task alone. Static helpers serve the gateway behaviors, fork tokens and
 * Groovy conditions.
 */
package com.lc.ibps.bpmn.activiti;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.delegate.VariableScope;
import org.activiti.engine.impl.Condition;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.runtime.InterpretableExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.activiti.delegate.DefaultBpmDelegateExecution;
import com.lc.ibps.bpmn.activiti.delegate.DefaultBpmDelegateTask;
import com.lc.ibps.bpmn.activiti.nat.NatRuntimeServiceImpl;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ConditionBranchType;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.VoteResult;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.CallSubProcEndEvent;
import com.lc.ibps.bpmn.api.event.CallSubProcStartEvent;
import com.lc.ibps.bpmn.api.event.TaskCompleteEvent;
import com.lc.ibps.bpmn.api.exception.NoTaskUserException;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.api.service.BpmExecService;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;

/**
 * 引擎监听器：由 {@link BpmGlueParseHandler} 挂到流程定义、节点和用户任务上，把引擎事件转到流程服务。
 * <pre>
 * 流程 start：写入流程实例（processInstanceFunction 回调；外部子流程新建子实例并设置子流程变量）；
 * 流程 end（非删除）：流程结束通知，流程实例结束、转历史；
 * 开始/结束事件 start：执行记录入栈；自动任务 start：自动任务入栈；
 * 用户任务/外部子流程（多实例）start：会签人员 signUsers_、批次 signBatch_、会签数据；
 * 外部子流程 start/end：发布 CallSubProcStartEvent / CallSubProcEndEvent；
 * 任务 create：计算执行人、代理，创建任务并分配、待审批记录、待办数据、会签任务ID；
 * 任务 complete：发布 TaskCompleteEvent；任务 delete（非完成）：删除流程任务。
 * </pre>
 */
public class BpmEngineListener implements TaskListener, ExecutionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(BpmEngineListener.class);

	/** 监听的对象：流程、开始事件、结束事件、用户任务、外部子流程、自动任务 */
	public static final String SCOPE_PROCESS = "process";
	public static final String SCOPE_START_EVENT = "startEvent";
	public static final String SCOPE_END_EVENT = "endEvent";
	public static final String SCOPE_USER_TASK = "userTask";
	public static final String SCOPE_CALL_ACTIVITY = "callActivity";
	public static final String SCOPE_AUTO_TASK = "autoTask";

	public static final String VAR_SIGN_USERS = "signUsers_";
	public static final String VAR_SIGN_BATCH = "signBatch_";
	public static final String VAR_NODE_USERS = "bpm_node_users_";
	public static final String VAR_SEC_NODE_USERS = "sec_bpm_node_users_";

	/** 本线程正在创建的补签任务所依据的原任务ID（由 ActTaskServiceImpl 设置） */
	public static final ThreadLocal<String> ADD_SIGN_SOURCE = new ThreadLocal<String>();

	/** 本线程中“complete”已触发的任务（随后的“delete”属于完成，不删除流程任务） */
	private static final ThreadLocal<Set<String>> COMPLETED = new ThreadLocal<Set<String>>();

	/**
	 * Chooses the branch in notify; a value other than the SCOPE_ constants makes every execution
	 * event a no-op.
	 */
	private final String scope;

	public BpmEngineListener(String scope) {
		this.scope = scope;
	}

	public String getScope() {
		return scope;
	}

	// ================================================================== execution events

	@Override
	public void notify(DelegateExecution execution) throws Exception {
		// Only start and end events are handled; take events and any other event names fall
		// through every branch.
		String event = execution.getEventName();
		if (SCOPE_PROCESS.equals(scope)) {
			if (EVENTNAME_START.equals(event)) {
				processStart((ExecutionEntity) execution);
			} else if (EVENTNAME_END.equals(event)) {
				processEnd((ExecutionEntity) execution);
			}
		} else if (SCOPE_START_EVENT.equals(scope)) {
			if (EVENTNAME_START.equals(event)) {
				// The stack record is pushed before the node's startScript action runs.
				pushStartOrEnd(execution, NodeType.START.getKey());
				runScript(execution, "startScript");
			}
		} else if (SCOPE_END_EVENT.equals(scope)) {
			if (EVENTNAME_START.equals(event)) {
				pushStartOrEnd(execution, NodeType.END.getKey());
				runScript(execution, "endScript");
			}
		} else if (SCOPE_USER_TASK.equals(scope)) {
			// Only the outer multi-instance execution computes the sign users, once per entry to
			// the node; the per-instance executions carry a local loopCounter and are skipped.
			if (EVENTNAME_START.equals(event) && isMultiInstanceRoot(execution)) {
				signStart((ExecutionEntity) execution, true);
			}
		} else if (SCOPE_CALL_ACTIVITY.equals(scope)) {
			if (EVENTNAME_START.equals(event)) {
				if (isMultiInstanceRoot(execution)) {
					signStart((ExecutionEntity) execution, false);
				}
				// The start event is published for every call-activity start, including each inner
				// instance of a multi-instance call activity.
				AppUtil.publishEvent(new CallSubProcStartEvent(new DefaultBpmDelegateExecution(execution)));
			} else if (EVENTNAME_END.equals(event)) {
				AppUtil.publishEvent(new CallSubProcEndEvent(new DefaultBpmDelegateExecution(execution)));
			}
		} else if (SCOPE_AUTO_TASK.equals(scope)) {
			if (EVENTNAME_START.equals(event)) {
				AppUtil.getBean(BpmExecService.class).pushAutoTask(new DefaultBpmDelegateExecution(execution));
			}
		}
	}

	/**
	 * 流程开始：写入流程实例记录（在第一个任务创建之前）。
	 */
	private void processStart(ExecutionEntity execution) {
		// A CreateInstanceService passed in processInstanceFunction writes the instance record
		// itself, and the sub-instance path is skipped.
		Object function = execution.getVariable("processInstanceFunction");
		if (function instanceof CreateInstanceService) {
			((CreateInstanceService) function).create(execution.getProcessInstanceId());
			return;
		}
		ExecutionEntity processInstance = execution.getProcessInstance();
		// Only a process started from a super execution, as a call activity does, gets a
		// sub-instance record here; a top-level start without the callback writes nothing.
		if (processInstance != null && processInstance.getSuperExecutionId() != null) {
			createSubInstance(processInstance);
		}
	}

	/**
	 * 外部子流程启动：新建子流程实例记录，并用父流程传来的变量设置子流程变量。
	 */
	private void createSubInstance(ExecutionEntity processInstance) {
		ExecutionEntity superExecution = processInstance.getSuperExecution();
		// Variables come from the context's communicated variables when present, otherwise from
		// all variables visible on the parent execution.
		Map<String, Object> commuVars = BpmnContextUtil.getCommuVars();
		Map<String, Object> vars = new HashMap<String, Object>();
		if (commuVars != null) {
			vars.putAll(commuVars);
		} else if (superExecution != null) {
			vars.putAll(superExecution.getVariables());
		}
		// The creation callback and the multi-instance counters are removed so the child does not
		// inherit the parent's loop state or callback.
		vars.remove("processInstanceFunction");
		vars.remove("loopCounter");
		vars.remove("nrOfInstances");
		vars.remove("nrOfActiveInstances");
		vars.remove("nrOfCompletedInstances");

		// The parent's instanceId_ is read from the super execution first, then from the passed
		// variables; a blank value is stored as "0" below.
		String parentInstId = superExecution == null ? null : (String) superExecution.getVariable("instanceId_");
		if (StringUtil.isBlank(parentInstId)) {
			parentInstId = (String) vars.get("instanceId_");
		}
		String bpmnDefId = processInstance.getProcessDefinitionId();
		BpmDefinePo define = AppUtil.getBean(BpmDefineRepository.class).getByBpmnDefId(bpmnDefId);
		if (define == null) {
			throw new ActivitiException(StringUtil.build("No BPM definition for the deployed sub process ", bpmnDefId));
		}
		ActionCmd cmd = BpmnContextUtil.getActionCmd(parentInstId);

		BpmInstPo inst = new BpmInstPo();
		inst.setId(UniqueIdUtil.getId());
		inst.setParentInstId(StringUtil.isBlank(parentInstId) ? "0" : parentInstId);
		inst.setProcDefId(define.getDefId());
		inst.setProcDefKey(define.getDefKey());
		inst.setProcDefName(define.getName());
		inst.setTypeId(define.getTypeId());
		inst.setBpmnDefId(bpmnDefId);
		inst.setBpmnInstId(processInstance.getProcessInstanceId());
		String bizKey = (String) vars.get("businessKey_");
		inst.setBizKey(bizKey);
		String subject = (String) vars.get("subject_");
		inst.setSubject(StringUtil.isBlank(subject) ? define.getName() : subject);
		inst.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
		// The instance is marked formal only when the definition's test status is "run".
		inst.setIsFormmal("run".equals(define.getTestStatus()) ? "Y" : "N");
		inst.setIsForbidden((short) 0);
		inst.setCreateBy(cmd == null ? null : cmd.getCurUser());
		inst.setCreateTime(new Date());
		AppUtil.getBean(BpmInst.class).create(inst);

		vars.put("instanceId_", inst.getId());
		vars.put("parentInstanceId_", inst.getParentInstId());
		vars.put("processDefId_", define.getDefId());
		vars.put("flowKey_", define.getDefKey());
		vars.put("subject_", inst.getSubject());
		vars.put("businessKey_", bizKey);
		// The identity variables are overwritten so the child's instanceId_, subject_ and the like
		// name the new record, not the copied parent values.
		processInstance.setVariables(vars);
	}

	/**
	 * 流程结束（正常结束，不含删除）：流程结束通知；流程实例结束、转历史。
	 */
	private void processEnd(ExecutionEntity execution) {
		// A set delete reason means the instance was deleted, not finished, so no end notice is
		// sent and the instance is not ended.
		if (execution.getDeleteReason() != null) {
			return;
		}
		String instId = (String) execution.getVariable("instanceId_");
		if (StringUtil.isBlank(instId)) {
			return;
		}
		BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).get(instId);
		if (inst == null) {
			return;
		}
		Map<String, Object> vars = execution.getVariables();
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		String opinion = cmd instanceof TaskFinishCmd ? ((TaskFinishCmd) cmd).getApprovalOpinion() : null;
		BpmOperNotifyPo notifyPo = NotifyUtil.buildNotifyPo(inst, null, vars, opinion, TemplateType.PROC_END);
		NotifyUtil.procNotify(vars, inst, notifyPo);
		// The notice record is stored only when it has at least one recipient.
		if (notifyPo != null && BeanUtils.isNotEmpty(notifyPo.getBpmOperNotifyRecerPoList())) {
			AppUtil.getBean(BpmOperNotify.class).create(notifyPo);
		}

		String bpmnInstId = execution.getProcessInstanceId();
		// The status update and the end of the instance are bracketed by begin and finish calls
		// for this engine instance; finish runs in finally so the bracket closes even when ending
		// fails.
		NatRuntimeServiceImpl.beginEngineEnd(bpmnInstId);
		try {
			AppUtil.getBean(BpmActionService.class).updateTaskDataOfInstStatus(instId, ProcInstStatus.STATUS_END.getKey());
			AppUtil.getBean(BpmProcInstService.class).endProcInst(instId);
		} finally {
			NatRuntimeServiceImpl.finishEngineEnd(bpmnInstId);
		}
	}

	/**
	 * 开始、结束事件入栈（只处理流程一级的事件）。
	 */
	private void pushStartOrEnd(DelegateExecution execution, String nodeType) {
		String instId = (String) execution.getVariable("instanceId_");
		String procDefId = (String) execution.getVariable("processDefId_");
		// Without both instanceId_ and processDefId_ no stack record is written.
		if (StringUtil.isBlank(instId) || StringUtil.isBlank(procDefId)) {
			return;
		}
		Object parentExecId = execution.getVariable("parentExecId_");
		// A missing parentExecId_ makes the pushed record's parent "0".
		String parent = parentExecId == null ? "0" : parentExecId.toString();
		BpmExecService execService = AppUtil.getBean(BpmExecService.class);
		if (NodeType.START.getKey().equals(nodeType)) {
			execService.pushStratOrEndEvent(execution.getCurrentActivityId(), nodeType, procDefId, instId, parent);
		} else {
			execService.pushEndEvent(execution.getCurrentActivityId(), nodeType, procDefId, instId, parent);
		}
	}

	/**
	 * 多实例节点（会签用户任务、多实例外部子流程）开始：计算会签人员（个人），设置 signUsers_、signBatch_，
	 * 会签用户任务再为每人建一条会签数据。
	 */
	private void signStart(ExecutionEntity execution, boolean userTask) {
		String nodeId = execution.getCurrentActivityId();
		String instId = (String) execution.getVariable("instanceId_");
		String defId = (String) execution.getVariable("processDefId_");
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);

		List<BpmIdentity> identities = resolveIdentities(execution, cmd, nodeId, defId, instId);
		// The resolved identities are expanded into individual users before the sign list is
		// built.
		List<BpmIdentity> users = AppUtil.getBean(BpmIdentityExtractService.class).extractBpmIdentity(identities);
		ArrayList<BpmIdentity> signUsers = new ArrayList<BpmIdentity>();
		if (users != null) {
			Set<String> ids = new HashSet<String>();
			for (BpmIdentity user : users) {
				// Duplicates are dropped by ID, keeping the first occurrence, and null users are
				// skipped; for example [A, B, A] becomes [A, B], and that order fixes each sign
				// row's index.
				if (user != null && ids.add(user.getId())) {
					signUsers.add(user);
				}
			}
		}
		// A multi-instance call activity may continue with no users, but a multi-instance user
		// task cannot.
		if (userTask && signUsers.isEmpty()) {
			ActivityImpl activity = execution.getActivity();
			String name = activity == null ? nodeId : (String) activity.getProperty("name");
			throw new NoTaskUserException(StringUtil.build("会签节点【", name, "】没有执行人"));
		}
		// The variable name is the prefix plus the node ID, for example "signUsers_UserTask1" for
		// node UserTask1.
		execution.setVariable(StringUtil.build(VAR_SIGN_USERS, nodeId), signUsers);
		if (!userTask) {
			return;
		}
		// One batch ID groups all rows of this entry; taskCreate later finds a row by this batch
		// and the instance's loopCounter, so row index i must match instance i.
		String batch = UniqueIdUtil.getId();
		execution.setVariable(StringUtil.build(VAR_SIGN_BATCH, nodeId), batch);
		BpmTaskSign bpmTaskSign = AppUtil.getBean(BpmTaskSign.class);
		for (int i = 0; i < signUsers.size(); i++) {
			BpmTaskSignPo po = new BpmTaskSignPo();
			po.setId(UniqueIdUtil.getId());
			po.setDefId(execution.getProcessDefinitionId());
			po.setInstId(instId);
			po.setActInstId(execution.getProcessInstanceId());
			po.setNodeId(nodeId);
			po.setIndex(Integer.valueOf(i));
			po.setBatch(batch);
			po.setQualifiedId(signUsers.get(i).getId());
			// Every sign row starts with the NO vote result.
			po.setVoteResult(VoteResult.NO.getKey());
			po.setCreateTime(new Date());
			bpmTaskSign.create(po);
		}
	}

	/** 多实例节点的外层开始（还没有 loopCounter 的那一次） */
	private boolean isMultiInstanceRoot(DelegateExecution execution) {
		ActivityImpl activity = ((ExecutionEntity) execution).getActivity();
		if (MultiInstanceType.NO.equals(DefaultBpmDelegateExecution.toMultiInstanceType(activity))) {
			return false;
		}
		// The inner instance executions hold loopCounter as a local variable, so its absence marks
		// the outer execution.
		return execution.getVariableLocal("loopCounter") == null;
	}

	// ================================================================== task events

	@Override
	public void notify(DelegateTask task) {
		String event = task.getEventName();
		if (EVENTNAME_CREATE.equals(event)) {
			taskCreate(task);
		} else if (EVENTNAME_COMPLETE.equals(event)) {
			taskComplete(task);
		} else if (EVENTNAME_DELETE.equals(event)) {
			taskDelete(task);
		}
	}

	private void taskCreate(DelegateTask task) {
		DefaultBpmDelegateTask delegateTask = new DefaultBpmDelegateTask(task);
		String nodeId = task.getTaskDefinitionKey();
		String instId = (String) task.getVariable("instanceId_");
		String defId = (String) task.getVariable("processDefId_");
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		MultiInstanceType miType = delegateTask.multiInstanceType();

		// 1. 执行人
		List<BpmIdentity> identities = null;
		// For a multi-instance task, an assignee variable holding a BpmIdentity becomes the only
		// executor; otherwise the normal resolution applies.
		if (!MultiInstanceType.NO.equals(miType)) {
			Object assignee = task.getVariable("assignee");
			if (assignee instanceof BpmIdentity) {
				identities = new ArrayList<BpmIdentity>();
				identities.add((BpmIdentity) assignee);
			}
		}
		if (identities == null) {
			identities = resolveIdentities(task, cmd, nodeId, defId, instId);
		}
		// 2. 代理
		Map<String, Object> vars = task.getVariables();
		Map<String, List<BpmIdentity>> agentMap = BpmIdentityUtil.buildAgentIdentityMap(identities, (String) task.getVariable("flowKey_"), vars);
		// 3. 创建任务、分配执行人、执行记录入栈（补签任务复制原任务的执行记录）
		String curUser = cmd == null ? null : cmd.getCurUser();
		String addSignSource = ADD_SIGN_SOURCE.get();
		// An ordinary task is created and assigned in one call; an added-sign task is created,
		// assigned and given agents step by step, and its execution record is copied from the
		// source task.
		if (addSignSource == null) {
			AppUtil.getBean(BpmTask.class).createAndAssignUser(delegateTask, identities, curUser, agentMap);
		} else {
			BpmTaskPo bpmTask = (BpmTaskPo) BpmUtil.convertTask(delegateTask);
			// An empty type ID is filled from the typeId process variable.
			if (BeanUtils.isEmpty(bpmTask.getTypeId())) {
				bpmTask.setTypeId((String) task.getVariable("typeId"));
			}
			AppUtil.getBean(BpmTask.class).create(bpmTask);
			AppUtil.getBean(BpmTask.class).assignUser(delegateTask, identities, curUser);
			AppUtil.getBean(BpmTaskChange.class).assign(bpmTask, agentMap);
			AppUtil.getBean(BpmExec.class).pushAddSignTask(bpmTask, addSignSource);
		}
		// 4. 待审批记录
		BpmApprovePo approve = BpmApprovalUtil.buildTaskBpmApproval(delegateTask, instId);
		// The approval record lists the resolved identities as its qualified executors.
		approve.setQualfieds(BpmIdentityUtil.buildQualfiedExecutorsJsonArrStr(identities));
		AppUtil.getBean(BpmApprove.class).create(approve);
		// 5. 待办数据（命令中没有流程实例时按实例ID 取）
		if (cmd != null && cmd.getVariable("processInstance") == null && cmd.getTransitVars("processInstance") == null
				&& StringUtil.isNotBlank(instId)) {
			BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).get(instId);
			if (inst != null && (cmd.getInstId() == null || instId.equals(cmd.getInstId()))) {
				cmd.addTransitVars("processInstance", inst);
			}
		}
		// To-do data is created only when the command now carries an instance.
		if (cmd != null && (cmd.getVariable("processInstance") != null || cmd.getTransitVars("processInstance") != null)) {
			AppUtil.getBean(BpmActionService.class).createTaskDataByBatch(delegateTask, cmd);
		}
		// 6. 会签任务ID
		if (!MultiInstanceType.NO.equals(miType)) {
			Object batch = task.getVariable(StringUtil.build(VAR_SIGN_BATCH, nodeId));
			Object loopCounter = task.getVariable("loopCounter");
			// A sign row exists only for batches written by signStart, so a task without a batch
			// or an Integer loopCounter gets no task ID linked.
			if (batch != null && loopCounter instanceof Integer) {
				BpmTaskSignPo sign = AppUtil.getBean(BpmTaskSignRepository.class).getByBatchIdx(batch.toString(), (Integer) loopCounter);
				if (sign != null) {
					AppUtil.getBean(BpmTaskSign.class).setSequentialTaskId(batch.toString(), (Integer) loopCounter, task.getId());
				}
			}
		}
		// 7. 任务创建脚本
		runScript(cmd, defId, nodeId, "createScript", delegateTask);
	}

	private void taskComplete(DelegateTask task) {
		Set<String> completed = COMPLETED.get();
		if (completed == null) {
			completed = new HashSet<String>();
			COMPLETED.set(completed);
		}
		// The ID is recorded so that a delete event fired for this completed task on the same
		// thread does not remove the platform task.
		completed.add(task.getId());
		BpmDelegateTask delegateTask = new DefaultBpmDelegateTask(task);
		AppUtil.publishEvent(new TaskCompleteEvent(delegateTask));
		String instId = (String) task.getVariable("instanceId_");
		runScript(BpmnContextUtil.getActionCmd(instId), (String) task.getVariable("processDefId_"), task.getTaskDefinitionKey(),
				"completeScript", delegateTask);
	}

	private void taskDelete(DelegateTask task) {
		Set<String> completed = COMPLETED.get();
		// remove returns true only for a task completed on this thread; any other delete, such as
		// a cancelled task, removes the platform task.
		if (completed != null && completed.remove(task.getId())) {
			if (completed.isEmpty()) {
				COMPLETED.remove();
			}
			return;
		}
		AppUtil.getBean(BpmTaskActionService.class).remove(task.getId());
	}

	// ================================================================== helpers

	/**
	 * 节点执行人：命令指定的 → 临时变量 bpm_node_users_ / sec_bpm_node_users_ → 流程变量 bpm_node_users_
	 * → 命令的 nodeUsers（JSON）→ 按节点的人员设置计算。
	 */
	@SuppressWarnings("unchecked")
	private List<BpmIdentity> resolveIdentities(VariableScope scope, ActionCmd cmd, String nodeId, String defId, String instId) {
		// Sources are tried in a fixed order and the first non-empty list wins; each is copied so
		// callers can change it without touching the command's list.
		if (cmd != null) {
			List<BpmIdentity> list = cmd.getBpmIdentity(nodeId);
			if (BeanUtils.isNotEmpty(list)) {
				return new ArrayList<BpmIdentity>(list);
			}
			for (String name : new String[] { VAR_NODE_USERS, VAR_SEC_NODE_USERS }) {
				Object map = cmd.getTransitVars(name);
				// The transit variable must be a Map keyed by node ID; any other type is ignored.
				if (map instanceof Map && BeanUtils.isNotEmpty(((Map<String, List<BpmIdentity>>) map).get(nodeId))) {
					return new ArrayList<BpmIdentity>(((Map<String, List<BpmIdentity>>) map).get(nodeId));
				}
			}
		}
		Object nodeUsers = scope.getVariable(VAR_NODE_USERS);
		if (nodeUsers instanceof Map && BeanUtils.isNotEmpty(((Map<String, List<BpmIdentity>>) nodeUsers).get(nodeId))) {
			return new ArrayList<BpmIdentity>(((Map<String, List<BpmIdentity>>) nodeUsers).get(nodeId));
		}
		if (cmd != null && StringUtil.isNotBlank(cmd.getNodeUsers())) {
			List<BpmIdentity> list = BpmIdentityUtil.getBpmIdentity(cmd.getNodeUsers()).get(nodeId);
			if (BeanUtils.isNotEmpty(list)) {
				return new ArrayList<BpmIdentity>(list);
			}
		}
		// Execution variables win over command variables with the same key, and business-object
		// data then overrides both; for example execution x=1 and command x=2 give x=1.
		Map<String, Object> vars = new HashMap<String, Object>(scope.getVariables());
		if (cmd != null) {
			for (Map.Entry<String, Object> entry : cmd.getVariables().entrySet()) {
				if (!vars.containsKey(entry.getKey())) {
					vars.put(entry.getKey(), entry.getValue());
				}
			}
			Map<String, DataObjectModel> boMap = cmd.getBoInstDataMap();
			if (BeanUtils.isNotEmpty(boMap)) {
				vars.putAll(boMap);
			}
		}
		// ibpsStartUser from the variables takes precedence over the command's start user.
		String startUser = (String) vars.get("ibpsStartUser");
		if (StringUtil.isBlank(startUser) && cmd != null) {
			startUser = cmd.getStartUser();
		}
		List<BpmIdentity> list = AppUtil.getBean(BpmIdentityService.class).findByDefIdNodeIdData(vars, startUser, defId, instId, nodeId, true, true);
		// An empty list is returned instead of null, so callers can always iterate the result.
		return list == null ? new ArrayList<BpmIdentity>() : new ArrayList<BpmIdentity>(list);
	}

	private void runScript(DelegateExecution execution, String settingType) {
		String instId = (String) execution.getVariable("instanceId_");
		String defId = (String) execution.getVariable("processDefId_");
		runScript(BpmnContextUtil.getActionCmd(instId), defId, execution.getCurrentActivityId(), settingType,
				new DefaultBpmDelegateExecution(execution));
	}

	/** 节点的动作脚本（createScript、completeScript、startScript、endScript） */
	private void runScript(ActionCmd cmd, String defId, String nodeId, String settingType, BpmVariable variable) {
		// Without a command or definition ID no action script runs, for example when the engine
		// continues without a platform action.
		if (cmd == null || StringUtil.isBlank(defId)) {
			return;
		}
		// Commands other than task-finish commands run the node scripts under the action name
		// "start".
		String actionName = cmd instanceof TaskFinishCmd ? ((TaskFinishCmd) cmd).getActionName() : "start";
		IBpmNodeDefine nodeDef = AppUtil.getBean(IBpmDefineReader.class).getNode(defId, nodeId);
		AppUtil.getBean(BpmActionService.class).execute(cmd, defId, nodeId, settingType, actionName, nodeDef, variable);
	}

	/**
	 * 并行/包容网关汇聚未满足（还有分支未到达）：让当前完成的任务在执行记录中指向网关（网关记录为初始状态），
	 * 汇聚满足时 GatewayMetJoinEventListener 再把它置为完成。
	 */
	public static void gatewayUnmetJoin(ActivityImpl gateway, String bpmnInstId, String nodeType) {
		// The platform instance is found by the engine instance ID; without it, or without its
		// command, nothing is recorded.
		BpmInstPo instance = AppUtil.getBean(BpmInstRepository.class).getByInstId(bpmnInstId);
		if (instance == null) {
			return;
		}
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instance.getId());
		if (cmd == null) {
			return;
		}
		Object transit = cmd.getTransitVars("bpmTask_");
		if (!(transit instanceof BpmTaskPo)) {
			return;
		}
		BpmTaskPo bpmTask = (BpmTaskPo) transit;
		// The command's bpmTask_ entry must be a task copy with a real task ID; blank or "0" stops
		// here.
		if (StringUtil.isBlank(bpmTask.getTaskId()) || "0".equals(bpmTask.getTaskId())) {
			return;
		}
		BpmDelegateTask task = AppUtil.getBean(NatTaskService.class).getByTaskId(bpmTask.getTaskId());
		if (task == null) {
			return;
		}
		// The command is marked with the unmet-join event type and gateway type, and the task copy
		// is renamed to the gateway's ID and name before it is added to the context and the engine
		// task is pushed.
		cmd.addTransitVars("CurrentEventType", "GatewayUnmetJoinEvent");
		cmd.addTransitVars("GatewayUnmetNoteType", nodeType);
		bpmTask.setNodeId(gateway.getId());
		bpmTask.setName((String) gateway.getProperty("name"));
		BpmnContextUtil.addTask(bpmTask);
		AppUtil.getBean(BpmExec.class).push(task);
	}

	// ================================================================== fork token

	/**
	 * 分支（并行/包容网关的出口）的 take 监听器：在并发执行上设置本地变量 token_（父令牌 + 序号），
	 * 表示“在并行分支中”；汇聚后并发执行被删除，令牌随之消失。
	 */
	public static class TokenListener implements ExecutionListener, Serializable {

		private static final long serialVersionUID = 1L;

		private final int index;

		public TokenListener(int index) {
			this.index = index;
		}

		@Override
		public void notify(DelegateExecution execution) throws Exception {
			// Only concurrent executions get a token, so a fork whose branch runs on a
			// non-concurrent execution sets none.
			if (!(execution instanceof InterpretableExecution) || !((InterpretableExecution) execution).isConcurrent()) {
				return;
			}
			Object parentToken = execution.getVariable("token_");
			// getVariable also finds the enclosing branch's token, so tokens nest: branch index 0
			// at the top level gives "T_1", and the second branch of a fork inside it gives
			// "T_1_2".
			String token = parentToken == null ? StringUtil.build("T_", String.valueOf(index + 1))
					: StringUtil.build(parentToken.toString(), "_", String.valueOf(index + 1));
			execution.setVariableLocal("token_", token);
		}
	}

	// ================================================================== groovy condition

	/**
	 * 脚本（连线条件、脚本任务）的变量：流程变量、命令变量、业务对象（按编码，另有 boMap）、taskCmd、execution。
	 */
	public static Map<String, Object> scriptVariables(DelegateExecution execution) {
		// Command variables override execution variables here, unlike resolveIdentities, and
		// business-object data overrides both; "execution" is put last so it always names the
		// current execution.
		Map<String, Object> vars = new HashMap<String, Object>(execution.getVariables());
		String instId = (String) vars.get("instanceId_");
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		if (cmd != null) {
			vars.putAll(cmd.getVariables());
			Map<String, DataObjectModel> boMap = cmd.getBoInstDataMap();
			if (BeanUtils.isNotEmpty(boMap)) {
				vars.putAll(boMap);
				vars.put("boMap", new HashMap<String, Object>(boMap));
			}
			if (cmd instanceof TaskFinishCmd) {
				vars.put("taskCmd", cmd);
			}
		}
		vars.put("execution", execution);
		return vars;
	}

	/**
	 * 连线条件：Groovy 脚本（或 {type:"rule", value} 规则 JSON 中的脚本）。变量：流程变量、命令变量、
	 * 业务对象（按编码）、taskCmd。${...} 形式的条件交给引擎原来的表达式条件。
	 */
	public static class GroovyCondition implements Condition, Serializable {

		private static final long serialVersionUID = 1L;

		private final String script;
		private final Condition original;

		public GroovyCondition(String conditionText, Condition original) {
			// The script is extracted once at construction, so evaluate does not parse the
			// condition text again.
			this.script = toScript(conditionText);
			this.original = original;
		}

		private static String toScript(String text) {
			if (text == null) {
				return null;
			}
			String script = text.trim();
			// Only JSON with type "rule" is unwrapped to its value; other JSON and plain text are
			// used as they are, and a null value leaves no script, so the flow is taken.
			if (JacksonUtil.isJson(script)) {
				Map<String, Object> map = JacksonUtil.toMap(script);
				if (map != null && ConditionBranchType.RULE.getKey().equals(map.get("type"))) {
					Object value = map.get("value");
					script = value == null ? null : value.toString();
				}
			}
			return script;
		}

		/** 是否为 UEL 表达式（由引擎的条件计算） */
		public static boolean isUel(String text) {
			if (text == null) {
				return false;
			}
			String t = text.trim();
			// For example "${amount > 100}" is UEL, while "amount > 100" runs as Groovy.
			return (t.startsWith("${") || t.startsWith("#{")) && t.endsWith("}");
		}

		@Override
		public boolean evaluate(String sequenceFlowId, DelegateExecution execution) {
			// A flow with an empty condition is always taken.
			if (StringUtil.isBlank(script)) {
				return true;
			}
			// UEL goes to the engine only when an original condition exists; otherwise the text is
			// run as Groovy.
			if (isUel(script) && original != null) {
				return original.evaluate(sequenceFlowId, execution);
			}
			Map<String, Object> vars = scriptVariables(execution);
			Object result;
			try {
				result = AppUtil.getBean(GroovyScriptEngine.class).executeObject(script, vars);
			} catch (RuntimeException e) {
				LOGGER.error("condition of sequence flow {} failed: {}", sequenceFlowId, e.getMessage());
				throw new ActivitiException(StringUtil.build("problem evaluating script: ", e.getMessage()), e);
			}
			// A null result fails the flow instead of counting as false.
			if (result == null) {
				throw new ActivitiException(StringUtil.build("condition script returns null: ", script));
			}
			if (result instanceof Boolean) {
				return (Boolean) result;
			}
			// The strings "true" and "false" in any case are accepted, for example "TRUE" gives
			// true; any other result such as "yes" or 1 throws.
			if (result instanceof String && ("true".equalsIgnoreCase((String) result) || "false".equalsIgnoreCase((String) result))) {
				return Boolean.valueOf((String) result);
			}
			throw new ActivitiException(StringUtil.build("condition script returns non-Boolean: ", String.valueOf(result), "(",
					result.getClass().getName(), ") , class: ", result.getClass().getName(), ", flow:", sequenceFlowId));
		}
	}
}
