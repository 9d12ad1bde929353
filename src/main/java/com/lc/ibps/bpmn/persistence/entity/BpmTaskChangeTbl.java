/*
 * Holds one task change row as thirteen fields: eleven strings and two dates. Each field has a
 * plain getter and setter with no checks. Date values are stored by reference, so a caller that
 * mutates a Date after setting it changes this object's value too.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：任务转办委托 IBPS_BPM_TASK_CHANGE 表对象
 * 表：IBPS_BPM_TASK_CHANGE
 * 列：TASK_ID_, TASK_NAME_, TASK_SUBJECT_, PROC_INST_ID_, NODE_ID_, OWNER_ID_, EXECUTOR_ID_, STATUS_, CHANGE_TYPE_, COMMENT_, COMPLETE_TIME_, CANCEL_TIME_, PARENT_ID_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskChangeTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * taskName and taskSubject are stored next to taskId. Nothing in this class refreshes them
	 * from the task itself.
	 */
	protected String taskId;
	protected String taskName;
	protected String taskSubject;
	protected String procInstId;
	protected String nodeId;
	/**
	 * ownerId and executorId are independent fields. This class does not require them to differ or
	 * to be set.
	 */
	protected String ownerId;
	protected String executorId;
	/**
	 * status and changeType are free strings. This class accepts any value for them, including
	 * null.
	 */
	protected String status;
	protected String changeType;
	protected String comment;
	/**
	 * Both times stay null until set. Nothing here orders completeTime against cancelTime or
	 * against the inherited create time.
	 */
	protected Date completeTime;
	protected Date cancelTime;
	/**
	 * Null when not set. This class does not resolve it to another object.
	 */
	protected String parentId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskSubject() {
		return taskSubject;
	}

	public void setTaskSubject(String taskSubject) {
		this.taskSubject = taskSubject;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
