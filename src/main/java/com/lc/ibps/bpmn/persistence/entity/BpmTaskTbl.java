/*
 * Holds the columns of one IBPS_BPM_TASK row as plain fields with getters and setters, keyed by
 * the String id inherited from AbstractPo. No method reads or changes any field other than its
 * own, so the fields may be set in any order. Every reference field, Integer ones included, starts
 * as null until it is set.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：流程任务 IBPS_BPM_TASK 表对象
 * 表：IBPS_BPM_TASK
 * 列：NAME_, SUBJECT_, PROC_INST_ID_, TASK_ID_, EXEC_ID_, NODE_ID_, PROC_DEF_ID_, PROC_DEF_KEY_, PROC_DEF_NAME_, OWNER_ID_, ASSIGNEE_ID_, STATUS_, PRIORITY_, DUE_TIME_, SUSPEND_STATE_, PARENT_ID_, BPMN_INST_ID_, BPMN_DEF_ID_, TYPE_ID_, LOCK_USER_, LOCK_STATE_, ALLOW_SHFIT_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String subject;
	protected String procInstId;
	/**
	 * taskId is a separate field from the inherited id, so the row key and this task ID are set
	 * and read independently and need not be equal.
	 */
	protected String taskId;
	protected String execId;
	protected String nodeId;
	protected String procDefId;
	protected String procDefKey;
	protected String procDefName;
	protected String ownerId;
	protected String assigneeId;
	protected String status;
	/**
	 * priority, suspendState and lockState are Integer rather than int, so an unset value reads
	 * back as null. Unboxing one of them straight into an int then throws NullPointerException.
	 */
	protected Integer priority;
	/**
	 * Date is mutable, and getDueTime returns the stored instance itself. A caller that changes
	 * the returned Date therefore changes this entity's dueTime without calling the setter.
	 */
	protected Date dueTime;
	protected Integer suspendState;
	protected String parentId;
	protected String bpmnInstId;
	protected String bpmnDefId;
	/**
	 * typeId, lockUser and parentId are stored as given. No lookup or format check happens in this
	 * class.
	 */
	protected String typeId;
	protected String lockUser;
	protected Integer lockState;
	/**
	 * allowShfit is kept as a String rather than a boolean, so whatever text the column holds
	 * passes through unchanged.
	 */
	protected String allowShfit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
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

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getDueTime() {
		return dueTime;
	}

	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}

	public Integer getSuspendState() {
		return suspendState;
	}

	public void setSuspendState(Integer suspendState) {
		this.suspendState = suspendState;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	public Integer getLockState() {
		return lockState;
	}

	public void setLockState(Integer lockState) {
		this.lockState = lockState;
	}

	public String getAllowShfit() {
		return allowShfit;
	}

	public void setAllowShfit(String allowShfit) {
		this.allowShfit = allowShfit;
	}
}
