/*
 * Holds one pending-task row as eleven string fields with plain getters and setters. Nothing is
 * validated or derived, so every value is stored exactly as passed.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：待办优化 IBPS_BPM_TASK_PENDDING 表对象
 * 表：IBPS_BPM_TASK_PENDDING
 * 列：TASK_ID_, PROC_INST_ID_, PROC_DEF_ID_, PROC_DEF_KEY_, NODE_ID_, EXECUTOR_, TYPE_, OWNER_ID_, ASSIGNEE_ID_, SUBJECT_, STATUS_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskPenddingTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String taskId;
	/**
	 * procInstId, procDefId and procDefKey are set independently of taskId. This class does not
	 * keep them consistent.
	 */
	protected String procInstId;
	protected String procDefId;
	protected String procDefKey;
	protected String nodeId;
	/**
	 * executor and type are separate from ownerId and assigneeId. No rule here ties any of them
	 * together.
	 */
	protected String executor;
	protected String type;
	protected String ownerId;
	protected String assigneeId;
	/**
	 * Held as given, with no length or null check.
	 */
	protected String subject;
	/**
	 * Accepts any string. The values that mark a task's state are not defined in this class.
	 */
	protected String status;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getAssigneeId() {
		return assigneeId;
	}

	public void setAssigneeId(String assigneeId) {
		this.assigneeId = assigneeId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
