/*
 * Exposes the process execution stack as a service: pushing tasks, auto tasks and start, end or
 * plain events, popping to a destination node, and popping back to the start. Each call goes
 * straight to the injected BpmExec domain object with the same arguments in the same order, so
 * this class adds only a Spring transaction boundary around the domain logic.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.service.BpmExecService;
import com.lc.ibps.bpmn.domain.BpmExec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each delegated call runs in a transaction, so whatever the domain object writes in one call
 * commits or rolls back as one unit.
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmExecServiceImpl implements BpmExecService {

	private BpmExec bpmExecDomain;
	
	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}
	
	public void pushStratOrEndEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId){
		bpmExecDomain.pushStratOrEndEvent(nodeId, nodeType, procDefId, instId, parentExecId);		
	}
	
	public void pushEndEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId){
		bpmExecDomain.pushEndEvent(nodeId, nodeType, procDefId, instId, parentExecId);		
	}
	
	public void pushEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId){
		bpmExecDomain.pushEvent(nodeId, nodeType, procDefId, instId, parentExecId);		
	}
	
	public void pushAutoTask(BpmDelegateExecution execution) {
		bpmExecDomain.pushAutoTask(execution);
	}

	/**
	 * Current and destination node and token, handle mode and user are passed through unchanged;
	 * this class does no checking of its own.
	 */
	public void pop(String instId, String currentNode, String currentToken, String handleMode, String destinationNode, String destinationToken, String userId) {
		bpmExecDomain.pop(instId, currentNode, currentToken, handleMode, destinationNode, destinationToken, userId);
	}
	
	@Override
	public void popToStart(String instId, String currentNode, String handleMode, String userId) {
		bpmExecDomain.popToStart(instId, currentNode, handleMode, userId);
	}
	
	public void push(BpmDelegateTask task) {
		bpmExecDomain.push(task);
	}
	
}
