/*
 * Reacts to each completed workflow task. It locks and loads the matching business task record,
 * fails if the record is already gone, and keeps the record's execution id in line with the
 * engine. It then runs a fixed sequence: completion notifications, an operation log, deletion of
 * assignments and the task row (inline, or queued on a disruptor), closing the pending approval
 * record, closing the exec record on approval, and marking the task change as complete. Reject and
 * revoke actions also prune executions and tasks at the target node. Every step reads the same
 * action command, stored per process instance in BpmnContextUtil, and its transit variables.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.TaskCompleteEvent;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmExecUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

/**
 * 
 * <pre> 
 * 描述：本类完成点从节点任务，维护如下相关表信息：
 *      -批准信息表  :BPM_TASK_APPROVE
 *      -执行服务数据表:BPM_EXEC
 * </pre>
 */
@Service
public class TaskCompleteEventListener implements ApplicationListener<TaskCompleteEvent>, Ordered {
	private static final Logger logger = LoggerFactory.getLogger(TaskCompleteEventListener.class);
	
	/**
	 * Defaults to false; when true and DisruptorEngine.isDisruptorInvoke() also holds,
	 * delAssignAndTask queues the deletion instead of running it on the completing thread.
	 */
	@Value("${bpm.task.remove.async:false}")
	private boolean removeTaskAsync;

	/**
	 * Consumer for queued deletions; on the queued path delAssignAndTask returns without deleting
	 * anything when this is null.
	 */
	private DisruptorEngine disruptorEngine;
	
	private ActExecution actExecutionDomain;

	private ActExecutionRepository actExecutionRepository;

	private BpmTask bpmTaskDomain;

	private BpmExecRepository bpmExecRepository;
	
	private BpmExec bpmExecDomain;

	private BpmTaskRepository bpmTaskRepository;

	private NatTaskService natTaskService;

	private BpmApproveRepository bpmApproveRepository;

	private BpmApprove bpmApproveDomain;

	private BpmTaskAssign bpmTaskAssignDomain;

	private NatProInstService natProInstService;

	private BpmInstRepository bpmInstRepository;

	private BpmOperNotify bpmOperNotifyDomain;

	private BpmTaskChange bpmTaskChangeDomain;

	/**
	 * Read only to fetch the current node definition, so a sign-task node can be detected.
	 */
	private IBpmDefineReader bmpDefineReader;

	@Autowired
	public void setDisruptorEngine(DisruptorEngine disruptorEngine) {
		this.disruptorEngine = disruptorEngine;
	}

	@Autowired
	public void setActExecutionDomain(ActExecution actExecutionDomain) {
		this.actExecutionDomain = actExecutionDomain;
	}

	@Autowired
	public void setActExecutionRepository(ActExecutionRepository actExecutionRepository) {
		this.actExecutionRepository = actExecutionRepository;
	}

	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setNatTaskService(NatTaskService natTaskService) {
		this.natTaskService = natTaskService;
	}

	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

	@Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}

	@Autowired
	public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
		this.bpmTaskAssignDomain = bpmTaskAssignDomain;
	}

	@Autowired
	public void setNatProInstService(NatProInstService natProInstService) {
		this.natProInstService = natProInstService;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmOperNotifyDomain(BpmOperNotify bpmOperNotifyDomain) {
		this.bpmOperNotifyDomain = bpmOperNotifyDomain;
	}

	@Autowired
	public void setBpmTaskChangeDomain(BpmTaskChange bpmTaskChangeDomain) {
		this.bpmTaskChangeDomain = bpmTaskChangeDomain;
	}

	@Autowired
	public void setBmpDefineReader(IBpmDefineReader bmpDefineReader) {
		this.bmpDefineReader = bmpDefineReader;
	}

	/**
	 * Spring runs ordered listeners for the same event in ascending order, so this listener's
	 * position among them is fixed at 1.
	 */
	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public void onApplicationEvent(TaskCompleteEvent event) {
		// The event source is the engine's delegate task, and its "instanceId_" variable is the
		// key under which the current action command was stored.
		BpmDelegateTask delegateTask = (BpmDelegateTask) event.getSource();
		String instId = (String) delegateTask.getVariable("instanceId_");
		// The stored command is cast to TaskFinishCmd, so whatever stored it must have put a
		// finish command under this instance id.
		TaskFinishCmd cmd = (TaskFinishCmd) BpmnContextUtil.getActionCmd(instId);
		String bpmnTaskId = cmd.getTaskId();
		// 使用锁表，避免重复的任务处理，以至于多次创建后续的节点任务。
		bpmTaskRepository.setForUpdate();
		// For-update mode is on only around this one lookup and is cleared right after it, so
		// later reads through this repository are unaffected.
		IBpmTask bpmTask = bpmTaskRepository.getByRelateTask(bpmnTaskId);
		bpmTaskRepository.removeForUpdate();
		// A missing row means the completion was already handled, since delAssignAndTask removes
		// the record further down; a repeated event stops here instead of re-running every step.
		if (BeanUtils.isEmpty(bpmTask)) {
			throw new BaseException(StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getCode(),
					StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getText(), new Object[0]);
		}
		// 当原始实例和新实例不一样时，修改BPM_TASK数据中业务表任务实例ID为新实例ID。
		BpmDelegateTask task = natTaskService.getByTaskId(bpmTask.getTaskId());
		// The stored execution id is overwritten only when the engine task exists, has a non-empty
		// execution id and that id differs; otherwise no update is written.
		if (BeanUtils.isNotEmpty(task)&& StringUtil.isNotEmpty(task.getExecutionId()) && !task.getExecutionId().equals(bpmTask.getExecId())) {
			bpmTask.setExecId(task.getExecutionId());
			bpmTaskDomain.update((BpmTaskPo) bpmTask);
		}
		IBpmNodeDefine curNode = bmpDefineReader.getNode(bpmTask.getProcDefId(), bpmTask.getNodeId());
		// The captured value is set at most once, because the check skips it when the variables
		// already hold prevNodeUser. It must run before prevUser is overwritten with the acting
		// user a few lines below, or the previous user would be lost.
		if (NodeType.SIGNTASK.equals(curNode.getType()) && !delegateTask.getVariables().containsKey("prevNodeUser")) {
			String prev = (String) delegateTask.getVariable("prevUser");
			ContextVariableUtil.INSTANCE.setVariable(delegateTask.getProcessInstanceId(),"prevNodeUser", prev);
		}

		String skipType = null;
		// Fetched again as the general command type; the null check below guards the
		// transit-variable and current-user reads that follow.
		ActionCmd actionCmd = BpmnContextUtil.getActionCmd(instId);
		if (Objects.isNull(actionCmd)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(),
					StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getText(), new Object[0]);
		}
		// 获取当前用户信息和跳过类型
		Object skipObj = actionCmd.getTransitVars("skipType_");
		// A missing skipType_ becomes an empty string, so toString never runs on null; the result
		// drives the status and opinion chosen in updateApprove.
		skipType = Optional.ofNullable(skipObj).orElse("").toString();
		// Both curUser and prevUser now name the user completing this task, which later steps and
		// following nodes read from the task variables.
		delegateTask.setVariable("curUser", actionCmd.getCurUser());
		delegateTask.setVariable("prevUser", actionCmd.getCurUser());
		delegateTask.setVariable("typeId", bpmTask.getTypeId());
		// 通知处理
		procNotify(delegateTask);
		// 保存日志
		saveLog(cmd, bpmTask);
		// 删除信息
		delAssignAndTask(bpmnTaskId);
		// 更新批准信息
		updateApprove(cmd, skipType);
		// 更新服务数据信息表
		updateExec(delegateTask, bpmTask, actionCmd);
		// 当存在对应任务时，更新任务变更表。
		bpmTaskChangeDomain.complete(delegateTask, actionCmd.getCurUser());
		// 处理驳回逻辑
		if (actionCmd != null && (ActionType.REJECT.equals(cmd.getActionType())
				|| ActionType.REJECT_TO_PREVIOUS.equals(cmd.getActionType())
				|| ActionType.REJECT_TO_START.equals(cmd.getActionType()))) {
			// Changes state only when the command carries isCancleNodeBehandTask; otherwise it
			// just reads the exec record and flags.
			handleRejectedComplete(delegateTask, cmd, actionCmd);
		}
		// 处理撤销逻辑
		if (actionCmd != null && ActionType.REVOKE.equals(cmd.getActionType())) {
			handleRevokedComplete(delegateTask, cmd, actionCmd);
		}
		// Runs last, so call-activity variables stay visible to every earlier step in this
		// completion.
		handleCallActivityVars(delegateTask);

		if (logger.isDebugEnabled()) {
			logger.debug("task complete event listener finished");
		}
	}

	/**
	 * Removes every task variable whose name starts with "callActivityVars_". The keys are
	 * collected into a set first and removed in one call, so the map is never changed while it is
	 * being iterated. Example: keys callActivityVars_a, callActivityVars_b and x leave only x;
	 * with no matching key an empty set is passed.
	 */
	private void handleCallActivityVars(BpmDelegateTask delegateTask) {
		Map<String, Object> vars = delegateTask.getVariables();
		Set<String> set = new HashSet<String>();
		for (Iterator<Map.Entry<String, Object>> iterator = vars.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			if (entry.getKey().startsWith("callActivityVars_")) {
				set.add(entry.getKey());
			}
		}
		delegateTask.removeVariables(set);
	}

	/**
	 * 日志保存
	 * 
	 * @param cmd
	 * @param bpmTask
	 */
	private void saveLog(TaskFinishCmd cmd, IBpmTask bpmTask) {
		// The log record is built from both the business task and the finish command, then written
		// through BpmUtil.
		BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, cmd);
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * Sends the TASK_COMPLETE notification for the task named in the stored finish command. It
	 * takes the live process instance, or the historic one when no live instance is found. It adds
	 * the task name under the node-name template key, builds the notification for the task's node,
	 * and sends it through NotifyUtil. The notification record is stored only when it has at least
	 * one recipient.
	 */
	public void procNotify(BpmDelegateTask delegateTask) {
		// String.valueOf turns an absent variable into the text "null" instead of throwing.
		String procInstId = String.valueOf((Object) delegateTask.getVariable("instanceId_"));
		TaskFinishCmd cmd = (TaskFinishCmd) BpmnContextUtil.getActionCmd(procInstId);
		String bpmnTaskId = cmd.getTaskId();
		IBpmTask bpmTask = bpmTaskRepository.getByRelateTask(bpmnTaskId);
		if (BeanUtils.isEmpty(bpmTask)) {
			return;
		}
		Map<String, Object> vars = delegateTask.getVariables();
		// 流程实例
		BpmInstPo instance = (BpmInstPo) bpmInstRepository.get(procInstId);
		if (BeanUtils.isEmpty(instance)) {
			instance = bpmInstRepository.getHistoryByInstId(procInstId);
		}
		// Put into the same variable map that is passed to the notification builder and sender, so
		// templates can show the node name.
		vars.put(TemplateVar.NODE_NAME.getKey(), bpmTask.getName());
		BpmOperNotifyPo notifyPo = NotifyUtil.buildNotifyPo(instance, bpmTask.getNodeId(), vars, cmd,
				TemplateType.TASK_COMPLETE);

		NotifyUtil.procNotify(vars, instance, notifyPo);

		if (BeanUtils.isNotEmpty(notifyPo) && BeanUtils.isNotEmpty(notifyPo.getBpmOperNotifyRecerPoList())) {
			bpmOperNotifyDomain.create(notifyPo);
		}
	}

	/**
	 * 如果是退回情况，需要退回整个时间段
	 * 
	 * @param delegateTask
	 * @param cmd
	 * @param actionCmd
	 */
	private void handleRejectedComplete(BpmDelegateTask delegateTask, TaskFinishCmd cmd, ActionCmd actionCmd) {
		String instId = (String) delegateTask.getVariable("instanceId_");
		String defId = (String) delegateTask.getVariable("processDefId_");
		// 被退回的节点
		String currentNodeId = delegateTask.getTaskDefinitionKey();
		String rejectTargetNodeId = "";
		BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, currentNodeId,
				BpmExecPo.EXEC_STATUS_COMPLETE);
		if (bpmExec != null) {
			// 退回的目标节点
			rejectTargetNodeId = bpmExec.getTargetNode();
		}

		// 取消节点后续任务标识
		Object isBackCancelObject = actionCmd.getTransitVars("isCancleNodeBehandTask");
		// 驳回到开始节点标识
		Object rejectStart = actionCmd.getTransitVars("handModeNormalRejectStart");
		// Boolean.valueOf yields true only for "true" in any letter case; for example "TRUE" gives
		// true and "yes" or "1" give false, and a missing value counts as false.
		boolean isRejectStart = rejectStart == null ? false : Boolean.valueOf(rejectStart.toString());
		if (BeanUtils.isNotEmpty(isBackCancelObject)) {
			// 获取execution,实例id
			String currentExecutionId = delegateTask.getExecutionId();
			
			String notIncludeExecuteIds = "";
			ActExecutionPo currentExecution = (ActExecutionPo) actExecutionRepository.get(currentExecutionId);
			String processInstanceId = delegateTask.getProcessInstanceId();
			Object objToken = natProInstService.getVariable(currentExecutionId, "token_");
			String currentToken = objToken != null ? objToken.toString() : null;
			boolean isMultiInnerReject = false;

			// multi-instance inner-side
			if (currentToken != null && !StringUtil.isEmpty(currentToken)) {
				isMultiInnerReject = true;
				// 退回的目标节点是multi-instance inner-side中的
				
				String parentId = currentExecution.getParentId();
				// 按parentId获取上级执行，不存在时按superExec获取
				String superExec = currentExecution.getSuperExec();
				currentExecution = (ActExecutionPo) actExecutionRepository.get(parentId);
				// Optional.orElse evaluates its argument eagerly, so the superExec lookup runs
				// even when the parentId lookup found an execution.
				currentExecution = (ActExecutionPo) Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
				
				// Builds a comma-joined exclusion list; for example current execution e1 with
				// parent e2 gives "e1,e2", and a further ancestor e3 makes it "e1,e2,e3".
				notIncludeExecuteIds = StringUtil.build(currentExecutionId, ",", currentExecution.getId());

				// 若被退驳的节点和退驳目标节点之间有多条执行路径，则不允许直接删除退回目标节点，而是让其更新结束时间，设置为非运行中
				boolean hasMultiGateway = BpmExecUtil.hasMultiGatewayByBetweenNode(bpmExec, defId, rejectTargetNodeId,
						currentNodeId);
				// With several paths between the two nodes, the execution is not treated as inner,
				// so the full deletion branch runs below. The parent execution id is passed on as
				// rejectAfterExecutionId through the command's transit variables.
				if (hasMultiGateway) {
					isMultiInnerReject = false;
					// 此时回退到上一层，此时也有可能也在多实例内容
					String rejectAfterExecutionId = currentExecution.getId();
					cmd.addTransitVars("rejectAfterExecutionId", rejectAfterExecutionId);
				}

				// 当multi-instance inner-side的退回源节点，还是存在多实例的
				parentId = currentExecution.getParentId();
				// 按parentId获取上级执行，不存在时按superExec获取
				superExec = currentExecution.getSuperExec();
				currentExecution = (ActExecutionPo) actExecutionRepository.get(parentId);
				currentExecution = (ActExecutionPo) Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
				
				if (Objects.nonNull(currentExecution)) {
					notIncludeExecuteIds = StringUtil.build(notIncludeExecuteIds, ",", currentExecution.getId());
				}

			} else {
				// 将当前执行缓存的上级执行，设置为流程实例父执行
				currentExecution.setParentId(processInstanceId);
				actExecutionDomain.update(currentExecution);
				boolean hasGateway = BpmExecUtil.hasAndOrGateway(instId, rejectTargetNodeId, currentNodeId);
				// 当退回源节点和退回目标节点之间有网关分支时，记录当前执行ID，后续操作需要用到。
				if (hasGateway) {
					String rejectAfterExecutionId = currentExecution.getId();
					cmd.addTransitVars("rejectAfterExecutionId", rejectAfterExecutionId);
				}
			}

			// 被退回的目标节点
			String targetNodeId = String.valueOf(actionCmd.getTransitVars("targetNodeId"));

			// An inner multi-instance reject that is not a reject-to-start only removes exec
			// records for the target node and leaves executions and tasks in place.
			if (isMultiInnerReject && !isRejectStart) {
				bpmExecDomain.removeBpmExec(instId, targetNodeId);
			} else {
				// When no ancestors were collected, the current execution is still excluded, so
				// the delete never removes the execution that is being completed.
				if (notIncludeExecuteIds.equals("")) {
					notIncludeExecuteIds = currentExecutionId;
				}
				actExecutionDomain.delByInstIdExecNodeId(instId, targetNodeId, notIncludeExecuteIds);
				bpmTaskDomain.delByInstIdExecNodeId(instId, targetNodeId);
				// 回收主办人员
				String taskId = delegateTask.getId();
				// Closes this task's exec record: end time now, executor the acting user, status
				// code 2, and the interpose flag set to 1 or 0 from the command.
				BpmExecPo execPo = bpmExecRepository.getByTaskId(taskId);
				execPo.setEndTime(new Date());
				execPo.setExerId(cmd.getCurUser());
				execPo.setExecStatus((short) 2);
				if (cmd.isInterpose()) {
					execPo.setInterpose((short) 1);
				} else {
					execPo.setInterpose((short) 0);
				}
				bpmExecDomain.update(execPo);
			}
			// Removing the flag keeps later listeners that read the same command from repeating
			// the cancellation.
			actionCmd.getTransitVars().remove("isCancleNodeBehandTask");
		}
	}

	/**
	 * 如果是撤销情况，需要撤销整个时间段
	 * 
	 * @param delegateTask
	 * @param cmd
	 * @param actionCmd
	 */
	private void handleRevokedComplete(BpmDelegateTask delegateTask, TaskFinishCmd cmd, ActionCmd actionCmd) {
		String instId = (String) delegateTask.getVariable("instanceId_");
		String defId = (String) delegateTask.getVariable("processDefId_");
		// 被撤销的节点
		String currentNodeId = delegateTask.getTaskDefinitionKey();
		String revokeTargetNodeId = "";
		BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, currentNodeId,
				BpmExecPo.EXEC_STATUS_COMPLETE);
		if (bpmExec != null) {
			// 撤销的目标节点
			revokeTargetNodeId = bpmExec.getTargetNode();
		}

		// 取消节点后续任务标识
		Object isBackCancelObject = actionCmd.getTransitVars("isCancleNodeBehandTask");
		// 常规撤回标识，未设置时默认为常规撤回
		Object revokeNormal = actionCmd.getTransitVars("handModeNormalRevoke");
		// Absent means a normal revoke; a value is read with Boolean.valueOf, so "false" or any
		// text other than "true" (in any letter case) turns it off.
		boolean isRevokeNormal = revokeNormal == null ? true : Boolean.valueOf(revokeNormal.toString());
		if (BeanUtils.isNotEmpty(isBackCancelObject)) {
			// 获取execution,实例id
			String currentExecutionId = delegateTask.getExecutionId();
			
			String notIncludeExecuteIds = "";
			ActExecutionPo currentExecution = (ActExecutionPo) actExecutionRepository.get(currentExecutionId);
			String processInstanceId = delegateTask.getProcessInstanceId();
			Object objToken = natProInstService.getVariable(currentExecutionId, "token_");
			String currentToken = objToken != null ? objToken.toString() : null;
			boolean isMultiInnerReject = false;

			// multi-instance inner-side
			if (currentToken != null && !StringUtil.isEmpty(currentToken)) {
				isMultiInnerReject = true;
				// 撤销的目标节点是multi-instance inner-side中的
				
				String parentId = currentExecution.getParentId();
				// 按parentId获取上级执行，不存在时按superExec获取
				String superExec = currentExecution.getSuperExec();
				currentExecution = (ActExecutionPo) actExecutionRepository.get(parentId);
				currentExecution = (ActExecutionPo) Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
				
				notIncludeExecuteIds = StringUtil.build(currentExecutionId, ",", currentExecution.getId());

				// 若被撤销的节点和撤销目标节点之间有多条执行路径，则不允许直接删除目标节点，而是让其更新结束时间，设置为非运行中
				boolean hasMultiGateway = BpmExecUtil.hasMultiGatewayByBetweenNode(bpmExec, defId, revokeTargetNodeId,
						currentNodeId);
				if (hasMultiGateway) {
					isMultiInnerReject = false;
					// 此时回退到上一层，此时也有可能也在多实例内容
					String rejectAfterExecutionId = currentExecution.getId();
					cmd.addTransitVars("rejectAfterExecutionId", rejectAfterExecutionId);
				}

				// 当multi-instance inner-side的源节点，还是存在多实例的
				parentId = currentExecution.getParentId();
				// 按parentId获取上级执行，不存在时按superExec获取
				superExec = currentExecution.getSuperExec();
				currentExecution = (ActExecutionPo) actExecutionRepository.get(parentId);
				currentExecution = (ActExecutionPo) Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
				if (Objects.nonNull(currentExecution)) {
					notIncludeExecuteIds = StringUtil.build(notIncludeExecuteIds, ",", currentExecution.getId());
				}
			} else {
				// 将当前执行缓存的上级执行，设置为流程实例父执行
				currentExecution.setParentId(processInstanceId);
				// Both parent links point at the process instance here, so neither the parentId
				// nor the superExec lookup leads back to the old parent.
				currentExecution.setSuperExec(processInstanceId);
				actExecutionDomain.update(currentExecution);
				boolean hasGateway = BpmExecUtil.hasAndOrGateway(instId, revokeTargetNodeId, currentNodeId);
				// 当源节点和目标节点之间有网关分支时，记录当前执行ID，后续操作需要用到。
				if (hasGateway) {
					String rejectAfterExecutionId = currentExecution.getId();
					cmd.addTransitVars("rejectAfterExecutionId", rejectAfterExecutionId);
				}
			}

			// 撤销的目标节点
			String targetNodeId = String.valueOf(actionCmd.getTransitVars("targetNodeId"));
			// An inner revoke removes only the target node's exec records; a non-normal revoke, or
			// one with several paths in between, falls through to deleting executions and tasks.
			if (isMultiInnerReject && isRevokeNormal) {
				bpmExecDomain.removeBpmExec(instId, targetNodeId);
			} else {
				if (notIncludeExecuteIds.equals("")) {
					notIncludeExecuteIds = currentExecutionId;
				}
				actExecutionDomain.delByInstIdExecNodeId(instId, targetNodeId, notIncludeExecuteIds);
				bpmTaskDomain.delByInstIdExecNodeId(instId, targetNodeId);
				// 回收主办人员
				String taskId = delegateTask.getId();
				BpmExecPo execPo = bpmExecRepository.getByTaskId(taskId);
				execPo.setEndTime(new Date());
				execPo.setExerId(cmd.getCurUser());
				execPo.setExecStatus(BpmExecPo.EXEC_STATUS_REVOKE);
				if (cmd.isInterpose()) {
					execPo.setInterpose((short) 1);
				} else {
					execPo.setInterpose((short) 0);
				}
				bpmExecDomain.update(execPo);
			}
			actionCmd.getTransitVars().remove("isCancleNodeBehandTask");
		}
	}

	/**
	 * Finds the exec record for the business task by its own id and returns when there is none.
	 * For any action it publishes that record's id as parentExecId_ on the execution, for the next
	 * task to use. The record itself is closed only when the command is a TaskFinishCmd with the
	 * APPROVE action.
	 */
	private void updateExec(BpmDelegateTask delegateTask, IBpmTask bpmTask, ActionCmd cmd) {
		BpmExecPo currExecPo = bpmExecRepository.getByTaskId(bpmTask.getId());
		if (BeanUtils.isEmpty(currExecPo)) {
			return;
		}

		// 构建下一次任务的父节点服务数据ID
		String parentExecId = currExecPo.getId();
		// Set before the action-type checks, so rejects and other actions also pass the parent
		// exec id on.
		ContextVariableUtil.INSTANCE.setVariable(delegateTask.getExecutionId(), "parentExecId_", parentExecId);

		if (!(cmd instanceof TaskFinishCmd)) {
			return;
		}
		// 仅审批通过时更新执行记录
		TaskFinishCmd finishCmd = (TaskFinishCmd) cmd;
		if (!ActionType.APPROVE.equals(finishCmd.getActionType())) {
			return;
		}
		Object tokenObj = ContextVariableUtil.INSTANCE.getVariable(delegateTask.getExecutionId(), "token_");
		String token = tokenObj == null ? null : tokenObj.toString();
		if (token == null) {
			BpmDelegateTask task = natTaskService.getByTaskId(bpmTask.getTaskId());
			if (BeanUtils.isNotEmpty(task)) {
				token = task.getVariable("token_") != null ? task.getVariable("token_").toString() : null;
			}
		}

		if (BeanUtils.isEmpty(currExecPo)) {
			return;
		}
		currExecPo.setEndTime(new Date());
		currExecPo.setExerId(finishCmd.getCurUser());
		currExecPo.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		if (finishCmd.isInterpose()) {
			currExecPo.setInterpose((short) 1);
		} else {
			currExecPo.setInterpose((short) 0);
		}
		// For an empty-user skip the executor set just above is cleared again, so the closed
		// record names nobody.
		String skipType = (String) cmd.getTransitVars("skipType_");
		if (SkipRes.SKIP_EMPTY_USER.equals(skipType)) {
			currExecPo.setExerId(null);
		}
		bpmExecDomain.update(currExecPo);
	}

	/**
	 * 更新批准信息
	 * 
	 * @param cmd
	 * @param skipType
	 */
	private void updateApprove(TaskFinishCmd cmd, String skipType) {
		boolean isSkip = BeanUtils.isNotEmpty(skipType);
		BpmApprovePo bpmApprovePo = bpmApproveRepository.getByTaskId(cmd.getTaskId(), NodeStatus.PENDING.getKey());
		if (bpmApprovePo == null) {
			return;
		}

		String user = cmd.getCurUser();
		// 批准状态
		String status = getStatus(cmd, isSkip);
		bpmApprovePo.setStatus(status);
		// 批准时间
		bpmApprovePo.setCompleteTime(new Date());
		// 批准时长
		long durMs = bpmApprovePo.getCompleteTime().getTime() - bpmApprovePo.getCreateTime().getTime();
		bpmApprovePo.setDurMs(durMs);
		// 批准人
		if (isSkip && SkipRes.SKIP_EMPTY_USER.equals(skipType)) {
			// 批准人
			bpmApprovePo.setAuditor("");
			bpmApprovePo.setAuditorName("");
		} else {
			String userId = "-1";
			if (user != null) {
				userId = user;
			}
			bpmApprovePo.setAuditor(userId);
		}

		String opinion = cmd.getApprovalOpinion();
		// Only the three known skip types replace the opinion with their fixed text; any other
		// non-empty skip type keeps the opinion from the command.
		if (isSkip) {
			if (SkipRes.SKIP_FIRST.equals(skipType)) {
				opinion = SkipRes.SKIP_FIRST_OPINION;
			} else if (SkipRes.SKIP_EMPTY_USER.equals(skipType)) {
				opinion = SkipRes.SKIP_EMPTY_USER_OPINION;
			} else if (SkipRes.SKIP_SAME_USER.equals(skipType)) {
				opinion = SkipRes.SKIP_SAME_USER_OPINION;
			}
		}
		// The interpose flag is only ever set to 1 here; a non-interposed completion leaves the
		// stored value unchanged.
		if (cmd.isInterpose()) {
			bpmApprovePo.setInterpose(Short.valueOf("1"));
		}
		bpmApprovePo.setOpinion(opinion);
		// 签名照
		bpmApprovePo.setSignature(cmd.getSignature());

		bpmApproveDomain.update(bpmApprovePo);
	}

	/**
	 * Skipped tasks get the SKIP status key; otherwise the command's action name is stored as the
	 * status.
	 */
	private String getStatus(TaskFinishCmd cmd, boolean isSkip) {
		if (isSkip) {
			return NodeStatus.SKIP.getKey();
		} else {
			return cmd.getActionName();
		}
	}

	/**
	 * 删除任务分配和请求
	 * 
	 * @param taskId
	 */
	private void delAssignAndTask(String taskId) {
		if(removeTaskAsync && DisruptorEngine.isDisruptorInvoke()) {
			DisruptorModel<String> model = new DisruptorModel<>();
			if(disruptorEngine == null) return;
			
			//支持异步删除任务
			final ContextModelVo vo = ContextUtil.getContextVo();
			
			final Function<String, Void> execution = id -> {
				// A blank id does nothing, and no context is installed for it.
				if(StringUtil.isBlank(id)) return null;
				
				try {
					//设置上下文环境
					ContextUtil.setContextVo(vo);
					
					//设置多租户
					if(TenantUtil.isTenantEnabled()) {
						String currentTenantId = TenantContext.getCurrentTenantId();
						String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(currentTenantId, TenantUtil.getProviderId());
						
						if(StringUtil.isNotBlank(dsAlias)) {
							//设置数据源
							DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype()); //租户DS设置
							TenantContext.setTenantDsAlias(dsAlias);
						}
					}
					//删除任务
					delAssignAndTask0(id);
				} catch (Exception e) {
					logger.error("流程任务删除失败:{}", e.getMessage(), e);
				}finally {
					//清除租户信息
					ContextUtil.cleanAll();
					TenantContext.clear();
					DbContextHolder.clearDataSource();
				}
				
				return null;
			};
			
			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);
			model.setExecutionInput(taskId);
			disruptorEngine.publishEvent(model);
		}else {
			//删除任务
			delAssignAndTask0(taskId);
		}
	}
	
	/**
	 * Assignments are removed before the task record they refer to.
	 */
	private void delAssignAndTask0(String taskId) {
		bpmTaskAssignDomain.delByTask(taskId);
		bpmTaskDomain.delete(taskId);
	}
}
