/*
 * Describes a task for which no executor was found. The static factory fills the task, instance,
 * subject, node and definition fields, which have no setters afterwards. The identity list is set
 * separately and stays null until setIdentifyList is called.
 */
package com.lc.ibps.bpmn.api.event;

import java.util.List;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

/**
 * 任务没有执行人时的事件数据。
 */
public class NoExecutorModel {

	private String taskId;
	private String bpmnInstId;
	private String subject;
	private String nodeId;
	private String nodeName;
	private String bpmnDefId;
	/** 计算出的（未解析到用户的）身份 */
	private List<BpmIdentity> identifyList;

	/**
	 * Arguments are stored unchecked, so any of them may be null.
	 */
	public static NoExecutorModel getNoExecutorModel(String taskId, String bpmnInstId, String subject, String nodeId,
			String nodeName, String bpmnDefId) {
		NoExecutorModel model = new NoExecutorModel();
		model.taskId = taskId;
		model.bpmnInstId = bpmnInstId;
		model.subject = subject;
		model.nodeId = nodeId;
		model.nodeName = nodeName;
		model.bpmnDefId = bpmnDefId;
		return model;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public String getSubject() {
		return subject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public List<BpmIdentity> getIdentifyList() {
		return identifyList;
	}

	public void setIdentifyList(List<BpmIdentity> identifyList) {
		this.identifyList = identifyList;
	}
}
