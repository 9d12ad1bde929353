/*
 * Handles the end of a call-activity subprocess on the parent execution. It stores the
 * subprocess's communication variables under callActivityVars_ plus the node id, marks the node's
 * approval record COMPLETE, and pushes an end-gateway event. For a single call, where
 * nrOfInstances is absent, all three steps run. For a multi-instance call, the signUsers_ variable
 * is removed and the push happens only in sequential mode, so a parallel instance end just stores
 * variables and updates status.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.event.CallSubProcEndEvent;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.Map;

import org.activiti.engine.impl.entity.SubProcessStartOrEndEventModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

@Service
public class CallSubProcEndEventListener implements ApplicationListener<CallSubProcEndEvent>, Ordered{
	private BpmApprovalService bpmApprovalService;
	private BpmExec bpmExecDomain;
	private BpmInstRepository bpmInstRepository;

	@Autowired
	public void setBpmApprovalService(BpmApprovalService bpmApprovalService) {
		this.bpmApprovalService = bpmApprovalService;
	}

	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}
	
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}	

	@Override
	public int getOrder() {
		// Spring runs listeners for the same event in ascending order value.
		return 5;
	}

	@Override
	public void onApplicationEvent(CallSubProcEndEvent endEvent) {
		BpmDelegateExecution execution = (BpmDelegateExecution)endEvent.getSource();
		// The engine sets nrOfInstances only on multi-instance executions, so null here means a
		// single call activity.
		Integer instCount = (Integer)execution.getVariable("nrOfInstances");
		if(instCount == null){
			setVars(execution);
			updateNodeStatus(execution);//更新审批状态
			push(execution);
		}else{
			MultiInstanceType mulType = execution.multiInstanceType();
			// In the sequential branch, push runs before setVars and updateNodeStatus, which is
			// the reverse of the single-call order above.
			if(MultiInstanceType.SEQUENTIAL.equals(mulType)){//在串行子流程把子实例的同步人员信息清空
				String varName = StringUtil.build("signUsers_", execution.getNodeId());
				execution.removeVariable(varName);
				push(execution);
			}
			setVars(execution);
			updateNodeStatus(execution);
		}
	}


	
	private void setVars(BpmDelegateExecution execution) {
		// This reads the variable map that CallSubProcStartEventListener placed in
		// BpmnContextUtil. Keying it by node id keeps separate call activities from overwriting
		// each other's results.
		Map<String, Object> vars = BpmnContextUtil.getCommuVars();
		String varName = StringUtil.build("callActivityVars_", execution.getNodeId());
		execution.setVariable(varName, vars);
	}



	private void updateNodeStatus(BpmDelegateExecution execution) {
		String instId = (String) execution.getVariable("instanceId_");
		String nodeId = execution.getNodeId();
		IBpmTask task = (IBpmTask) execution.getVariable("bpmTask_");
		// Without a bpmTask_ variable the approval update is sent with a null task id.
		String taskId = BeanUtils.isEmpty(task) ? null:task.getId();
		// The ApprovalVo is keyed by the parent's instanceId_ and the call activity node, so it
		// targets the record that CallSubProcStartEventListener created with status CALL_SUB_PROC.
		ApprovalVo vo = new ApprovalVo(instId, nodeId, NodeStatus.COMPLETE, taskId);
		bpmApprovalService.updateByVo(vo);
	}
	
	private void push(BpmDelegateExecution execution){
		SubProcessStartOrEndEventModel eventModel = new SubProcessStartOrEndEventModel();

		eventModel.setNodeId(execution.getNodeId());
		eventModel.setNodeName(execution.getNodeName());
		// The node type SUBENDGATEWAY lets GatewayMetJoinEventListener label the node as an end
		// gateway, because that type's key is not checked for "Start".
		eventModel.setNodeType(NodeType.SUBENDGATEWAY.getKey());
		eventModel.setProcessInstanceId(execution.getBpmnInstId());
		
		String bpmnInstId = execution.getBpmnInstId();
		BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstId);
		String procInstId = instance.getId();
		
		// The transit variables ride on the instance's ActionCmd, where
		// GatewayMetJoinEventListener reads SubProcessStartOrEndEventModel back.
		ActionCmd cmd = BpmnContextUtil.getActionCmd(procInstId);
		cmd.addTransitVars("CurrentEventType", "SubProcessStartOrEndEvent");
		cmd.addTransitVars("SubProcessStartOrEndEventModel", eventModel);		
		
		// This push happens after the transit variables are set, so anything handling the push can
		// already see the end-event model.
		bpmExecDomain.pushCallActivityEndGateWay(execution);
	}
}
