/*
 * Decides whether a countersign node can finish, using the current execution. It reads the
 * instance id from the execution, fetches the finish command stored in the action context under
 * that id, and passes the command to the sign handler registered for the command's action type.
 * When the handler's SignRes reports completion, handleComplete settles the sign result, marks
 * waiting approvals with the node status, cancels execution records, and deletes the node's tasks
 * with their assignments. isComplete then clears the revoke and previous-node-user context entries
 * and returns the handler's completion flag unchanged.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.task.ISignActionHandler;
import com.lc.ibps.bpmn.api.plugin.task.SignRes;
import com.lc.ibps.bpmn.api.service.SignCompleteService;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.handler.signTask.SignActionHandlerContainer;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 会签完成校验服务。
 * 
 * <li>用于校验会签是否提前完成，并由会签处理器来进行处理。
 * 
 *
 */
@Component
public class SignCompleteSeviceImpl implements SignCompleteService  {
	/**
	 * 会签处理器容器
	 */
	private SignActionHandlerContainer actionHandlerContainer;
	@Autowired
	public void setActionHandlerContainer(SignActionHandlerContainer actionHandlerContainer) {
		this.actionHandlerContainer = actionHandlerContainer;
	}
	/**
	 * 任务仓库
	 */
	private BpmTaskRepository bpmTaskRepository;
	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}
	/**
	 * 审批项领域模型
	 */
	private BpmApprove bpmApproveDomain;
	@Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}
	/**
	 * 会签领域模型
	 */
	private BpmTaskSign	bpmTaskSignDomain;
	@Autowired
	public void setBpmTaskSignDomain(BpmTaskSign bpmTaskSignDomain) {
		this.bpmTaskSignDomain = bpmTaskSignDomain;
	}
	/**
	 * 任务分发领域模型
	 */
	private BpmTaskAssign bpmTaskAssignDomain;
	@Autowired
	public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
		this.bpmTaskAssignDomain = bpmTaskAssignDomain;
	}
	/**
	 * 任务领域模型
	 */
	private BpmTask bpmTaskDomain;
	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}
	/**
	 * 执行记录领域模型
	 */
	private BpmExec bpmExecDomain;
	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}
	
	/**
	 * Requires a command registered in BpmnContextUtil for this instance id; if the stored command
	 * is not a TaskFinishCmd, the cast throws ClassCastException. The handler is looked up by the
	 * action type's key, so each action type the command can carry needs a handler in the
	 * container.
	 */
	public boolean isComplete(BpmDelegateExecution bpmDelegateExecution) {
		String instId = (String)bpmDelegateExecution.getVariable("instanceId_");
		TaskFinishCmd taskFinishCmd = (TaskFinishCmd)BpmnContextUtil.getActionCmd(instId);
		// 当前动作类型
		ActionType actionType = taskFinishCmd.getActionType();
		// 处理器
		ISignActionHandler handler = actionHandlerContainer.getSignActionHandler(actionType.getKey());
		// 当前用户
		String userId = taskFinishCmd.getCurUser();
		// 处理结果
		SignRes result = handler.handleByActionType(taskFinishCmd, bpmDelegateExecution, userId);
		
		/* 正常完成: 照常流转 
		 * 撤销、驳回、否决： 超前完成。*/
		handleComplete(result, instId, bpmDelegateExecution, actionType, taskFinishCmd.getTaskId());
		// Context cleanup runs only after handleComplete has finished. The node id comes from the
		// bpmTask_ transit variable of the command, not from the execution.
		if(result.isComplete()) {
			// The revoke entry is scoped to one node, since its key is built from the prefix
			// signRevokeTaskUser_ and the node id. The prevNodeUser entry is shared by the whole
			// instance.
			IBpmTask bpmTask = (IBpmTask)taskFinishCmd.getTransitVars("bpmTask_");
			// 移除撤回的人
			Object obj = ContextVariableUtil.INSTANCE.getVariable(bpmDelegateExecution.getBpmnInstId(), StringUtil.build("signRevokeTaskUser_",bpmTask.getNodeId()));
			if(BeanUtils.isNotEmpty(obj)){
				ContextVariableUtil.INSTANCE.removeVariable(bpmDelegateExecution.getBpmnInstId(), StringUtil.build("signRevokeTaskUser_",bpmTask.getNodeId()));
			}
			// 会签完成后移除上一个节点的usercode
			Object prevNodeUserId = ContextVariableUtil.INSTANCE.getVariable(bpmDelegateExecution.getBpmnInstId(), "prevNodeUser");
			if(BeanUtils.isNotEmpty(prevNodeUserId)){
				ContextVariableUtil.INSTANCE.removeVariable(bpmDelegateExecution.getBpmnInstId(), "prevNodeUser");
			}
		}
		return result.isComplete();
	}
	
	/**
	 * Does nothing unless the result is complete. The steps run in this order: settle the result,
	 * update waiting approvals, cancel execution records, delete tasks, set variables, and remove
	 * the sign users.
	 */
	private void handleComplete(SignRes result, String instId, BpmDelegateExecution bpmDelegateExecution, ActionType actionType, String taskId) {
		if(!result.isComplete()) {
			return;
		}
		String signResult = null;
		String nodeId = bpmDelegateExecution.getNodeId();
		// One result variable exists per batch and node. For example, batch 2 on node N gives the
		// key built from signResult_, 2, _ and N.
		String resultBatchVarName = StringUtil.build("signResult_", result.getBatch(), "_", nodeId);
		String resultVar = (String)bpmDelegateExecution.getVariable(resultBatchVarName);
		// A blank batch result means none has been recorded yet, so one is derived here. Otherwise
		// the stored value is reused and the sign record is left untouched.
		if (StringUtil.isBlank(resultVar)) {
			// Only AGREE_SIGN_PASS_CANCEL maps to AGREE; every other node status, such as a
			// rejection or revoke status, maps to OPPOSE.
			if(NodeStatus.AGREE_SIGN_PASS_CANCEL.equals(result.getNodeStatus())) {
				signResult = NodeStatus.AGREE.getKey();
			} else {
				signResult = NodeStatus.OPPOSE.getKey();
			}
			// 设置会签结果
			Integer loopCounter = (Integer)bpmDelegateExecution.getVariable("loopCounter");
			bpmTaskSignDomain.setSignResult(taskId, loopCounter, signResult);
		} else {
			signResult = resultVar;
		}
		// 更新所有未完成的审批结果
		bpmApproveDomain.updStatusByWait(instId, nodeId, result.getNodeStatus().getKey(), null);
		// 撤销执行记录
		cancelExec(instId, nodeId, BpmExecPo.EXEC_STATUS_CANCEL);
		// 移除相关的任务
		removeTask(instId, nodeId);
		// The node-level and batch-level result variables are written only for APPROVE actions.
		// Other action types leave both variables as they were.
		if(ActionType.APPROVE.equals(actionType)) {
			String resultVarName = StringUtil.build("signResult_",nodeId);
			// 设置用户任务的会签结果
			bpmDelegateExecution.setVariable(resultVarName, signResult); 
			bpmDelegateExecution.setVariable(resultBatchVarName, signResult); 
		}
		// 移除流程变量
		String varName = StringUtil.build("signUsers_", nodeId);
		// 会签串行处理的时候要去掉
		if(MultiInstanceType.SEQUENTIAL.equals(bpmDelegateExecution.multiInstanceType())){
			// signUsers_ plus the node id is removed only for sequential multi-instance; parallel
			// execution keeps the variable.
			bpmDelegateExecution.removeVariable(varName);
		}
	}
	/**
	 * 撤销等待中的任务
	 * 
	 * <pre>
	 * 	撤销等待中的任务，正在处理中的任务，活动执行状态置为无效。
	 * </pre>
	 * @param instId
	 * @param nodeId
	 * @param execStatusCancel 撤销后的执行状态
	 */
	private void cancelExec(String instId, String nodeId, Short execStatusCancel) {
		bpmExecDomain.cancelExec(instId, nodeId, execStatusCancel);
	}
	/**
	 * 删除任务。
	 * 
	 * <pre>
	 * 	1. 查询该实例该节点的所有任务
	 * 	2. 移除任务及其执行人
	 * </pre>
	 * 
	 * @param instId
	 * @param nodeId
	 */
	private void removeTask(String instId, String nodeId) {
		// Every task of this node in this instance is deleted. Each task's assignments are removed
		// before the task itself. An empty result deletes nothing.
		List<BpmTaskPo> bpmTasks = bpmTaskRepository.findByInstAndNode(instId, nodeId);
		for(BpmTaskPo task : bpmTasks) {
			String taskId = task.getId();
			// 移除任务分配
			bpmTaskAssignDomain.delByTask(taskId);
			// 删除任务
			bpmTaskDomain.delete(taskId);
		}
	}
}
