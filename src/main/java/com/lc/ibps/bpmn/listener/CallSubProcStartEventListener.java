/*
 * Prepares a call-activity subprocess start on the parent execution. It copies the parent's
 * variables, adds the form type and key from the instance record, and drops the multi-instance
 * counters. The result is published as communication variables, which CallSubProcEndEventListener
 * later reads back. An approval record with status CALL_SUB_PROC is created only when no
 * completed-instance count is present. For a single or sequential call, the start-gateway model is
 * attached to the instance's ActionCmd.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.event.CallSubProcStartEvent;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;

import java.util.Map;

import org.activiti.engine.impl.entity.SubProcessStartOrEndEventModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

@Service
public class CallSubProcStartEventListener implements ApplicationListener<CallSubProcStartEvent>, Ordered {
	private BpmInstRepository bpmInstRepository;
	private BpmApprove bpmApproveDomain;

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}

	@Override
	public void onApplicationEvent(CallSubProcStartEvent ev) {
		BpmDelegateExecution execution = (BpmDelegateExecution) ev.getSource();
		Map<String, Object> variables = execution.getVariables();// 获取父变量
		String bpmnInstId = execution.getBpmnInstId();
		BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstId);
		// When no instance record matches the engine id, the form type and key are simply not
		// added and processing continues.
		if (BeanUtils.isNotEmpty(instance)) {
			variables.put("form_type_", instance.getFormType());
			variables.put("form_identity_", instance.getFormKey());
		}
		// This runs before the variables are published, so loopCounter and nrOfActiveInstances
		// never reach the subprocess. Note that nrOfCompletedInstances is kept and is read below.
		removeVars(variables);

		// The communication variables are cleaned first, so values left by an earlier call on this
		// thread cannot mix with the new map.
		BpmnContextUtil.cleanCommuVars();
		BpmnContextUtil.setCommuVars(variables);

		String instId = (String) variables.get("instanceId_");
		Integer completeInstance = (Integer) variables.get("nrOfCompletedInstances");
		// The approval record is created only when nrOfCompletedInstances is missing from the
		// variables.
		if (completeInstance == null) {
			String pinstId = (String) variables.get("parentInstanceId_");
			createApprove(execution, instId, pinstId);
		}

		Integer instCount = (Integer) execution.getVariable("nrOfInstances");
		MultiInstanceType mulType = execution.multiInstanceType();
		// After simplification the condition is: a single call, or a sequential multi-instance. A
		// parallel multi-instance with, for example, nrOfInstances=3 never pushes here.
		if (instCount == null || instCount != null && MultiInstanceType.SEQUENTIAL.equals(mulType)) {
			push(execution);
		}
	}

	/**
	 * 获取父流程信息，创建审批记录
	 * 
	 * @param execution
	 * @param procInstId
	 *            本级（子流程）流程实例ID
	 * @param parentProcInstId
	 *            父级流程实例ID
	 */
	private void createApprove(BpmDelegateExecution execution, String procInstId, String parentProcInstId) {
		// The approval belongs to the instance held in instanceId_, and setSupInstId links it to
		// the parent instance.
		BpmApprovePo bpmApprovePo = BpmApprovalUtil.buildAutoBpmApproval(execution, procInstId, execution.getNodeId(), execution.getNodeName());
		bpmApprovePo.setStatus(NodeStatus.CALL_SUB_PROC.getKey());
		bpmApprovePo.setOpinion(NodeStatus.CALL_SUB_PROC.getValue());
		bpmApprovePo.setSupInstId(parentProcInstId);
		bpmApproveDomain.create(bpmApprovePo);
	}

	private void push(BpmDelegateExecution execution) {
		SubProcessStartOrEndEventModel eventModel = new SubProcessStartOrEndEventModel();

		eventModel.setNodeId(execution.getNodeId());
		eventModel.setNodeName(execution.getNodeName());
		eventModel.setNodeType(NodeType.SUBSTARTGATEWAY.getKey());
		eventModel.setProcessInstanceId(execution.getBpmnInstId());

		String bpmnInstId = execution.getBpmnInstId();
		BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstId);
		// Without an instance record the method returns quietly, so no transit variables are set
		// and the gateway listener finds no model.
		if (instance == null) {
			return;
		}
		String procInstId = instance.getId();
		
		// Only transit variables are recorded here. Unlike the end listener, no push is made
		// through BpmExec.
		ActionCmd cmd = BpmnContextUtil.getActionCmd(procInstId);
		cmd.addTransitVars("CurrentEventType", "SubProcessStartOrEndEvent");
		cmd.addTransitVars("SubProcessStartOrEndEventModel", eventModel);
	}

	private void removeVars(Map<String, Object> variables) {
		variables.remove("loopCounter");
		variables.remove("nrOfActiveInstances");
	}

	@Override
	public int getOrder() {
		return 5;
	}
}
