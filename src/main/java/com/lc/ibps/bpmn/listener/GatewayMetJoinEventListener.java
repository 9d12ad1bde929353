/*
 * Records an engine gateway-join event on the owning process instance and re-pushes the current
 * task. It resolves the instance from the engine id and stops if none exists. For a
 * ParallelMultiInstanceEnd flag, it replaces the node id and name with those of the subprocess
 * gateway model. It then stores the event type, node type and model as transit variables on the
 * ActionCmd. If a bpmTask_ transit variable exists, it is relabelled and registered, and its
 * engine task is pushed through BpmExec when the id is not empty.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import org.activiti.engine.impl.entity.GatewayMetJoinEventModel;
import org.activiti.engine.impl.entity.SubProcessStartOrEndEventModel;
import org.activiti.engine.impl.event.GatewayMetJoinEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

@Service
public class GatewayMetJoinEventListener implements ApplicationListener<GatewayMetJoinEvent>,Ordered{
	private NatTaskService natTaskService;
	private BpmExec bpmExecDomain;
	private BpmInstRepository bpmInstRepository;

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}
	
	@Autowired
	public void setNatTaskService(NatTaskService natTaskService) {
		this.natTaskService = natTaskService;
	}
	
	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}

	@Override
	public int getOrder() {
		// Order 3 makes this run before any same-event listener with a higher order value.
		return 3;
	}

	@Override
	public void onApplicationEvent(GatewayMetJoinEvent ev) {
		GatewayMetJoinEventModel eventModel = (GatewayMetJoinEventModel)ev.getSource();

		String bpmnInstId = eventModel.getProcessInstanceId();
		String nodeId = eventModel.getNodeId();
		String nodeName = eventModel.getNodeName();
		
		BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstId);
		if(BeanUtils.isEmpty(instance)){
			return;
		}
		String procInstId = instance.getId();
		
		ActionCmd cmd = BpmnContextUtil.getActionCmd(procInstId);

		// 并行多实例结束时，用子流程开始/结束网关的信息替换节点ID和名称
		if(eventModel.getFlag() != null && eventModel.getFlag().equals("ParallelMultiInstanceEnd")) {
			SubProcessStartOrEndEventModel model = (SubProcessStartOrEndEventModel)cmd.getTransitVars("SubProcessStartOrEndEventModel");
			if(BeanUtils.isNotEmpty(model)) {
				nodeId = StringUtil.build(model.getNodeType(),"-",model.getNodeId());
				nodeName = model.getNodeName();
				nodeName = model.getNodeType().contains("Start") ? 
						StringUtil.build(nodeName,"开始网关") : StringUtil.build(nodeName,"结束网关");
				
			}
		}
		
		// The event is recorded even if no task is present, because the task check comes after
		// these lines.
		cmd.addTransitVars("CurrentEventType", "GatewayMetJoinEvent");
		cmd.addTransitVars("GatewayMetNoteType", eventModel.getNodeType());
		
		cmd.addTransitVars("GatewayMetJoinEventModel", eventModel);
				
		// With no current task in the transit variables, nothing is relabelled or pushed.
		BpmTaskPo bpmTask = (BpmTaskPo)cmd.getTransitVars("bpmTask_");
		if(BeanUtils.isEmpty(bpmTask)){
			return;
		}
		// Because the shared BpmTaskPo is modified in place, the gateway labels apply before
		// addTask registers it.
		bpmTask.setNodeId(nodeId);
		bpmTask.setName(nodeName);
		BpmnContextUtil.addTask(bpmTask);

		BpmDelegateTask task = null;
		// An id that StringValidator.isZeroEmpty treats as empty skips both the engine lookup and
		// the push.
		if(!StringValidator.isZeroEmpty(bpmTask.getTaskId())){
			task= natTaskService.getByTaskId(bpmTask.getTaskId());
			bpmExecDomain.push(task);
		}
	}

}
