/*
 * Records one countersign task being withdrawn: the node, the originally assigned user, the user
 * who actually completed it, and the opinion and status left behind. User IDs and display names
 * are held in separate fields.
 */
package com.lc.ibps.bpmn.api.model.vo;

import java.io.Serializable;

/**
 * 会签撤回时，原会签任务的人员与处理信息。
 */
public class TaskUserMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeId;
	/** 原执行人 */
	private String originUserId;
	private String originUserName;
	/** 实际完成人 */
	private String completeUserId;
	private String completeUserName;
	private String opinion;
	private String status;

	public TaskUserMessage() {
	}

	/**
	 * Fills the IDs, opinion and status but not the two names; originUserName and completeUserName
	 * stay null until their setters are called.
	 */
	public TaskUserMessage(String nodeId, String originUserId, String completeUserId, String opinion, String status) {
		this.nodeId = nodeId;
		this.originUserId = originUserId;
		this.completeUserId = completeUserId;
		this.opinion = opinion;
		this.status = status;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getOriginUserId() {
		return originUserId;
	}

	public void setOriginUserId(String originUserId) {
		this.originUserId = originUserId;
	}

	public String getOriginUserName() {
		return originUserName;
	}

	public void setOriginUserName(String originUserName) {
		this.originUserName = originUserName;
	}

	/**
	 * Can differ from originUserId when someone other than the assigned user completed the task.
	 */
	public String getCompleteUserId() {
		return completeUserId;
	}

	public void setCompleteUserId(String completeUserId) {
		this.completeUserId = completeUserId;
	}

	public String getCompleteUserName() {
		return completeUserName;
	}

	public void setCompleteUserName(String completeUserName) {
		this.completeUserName = completeUserName;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
