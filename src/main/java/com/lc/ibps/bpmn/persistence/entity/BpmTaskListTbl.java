/*
 * Flat holder of fourteen string fields that places task, node, instance and process definition
 * values side by side in one object. Every field has a plain getter and setter with no checks, so
 * nulls and any text are accepted.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：任务追踪 IBPS_BPM_TASK_LIST 表对象
 * 表：IBPS_BPM_TASK_LIST
 * 列：TASK_ID_, TASK_STATUS_, NODE_ID_, NODE_NAME_, INST_ID_, INST_STATUS_, INST_SUBJECT_, PROC_DEF_ID_, PROC_DEF_KEY_, PROC_DEF_NAME_, DATA_ID_, ASSIGNER_, ASSIGN_TYPE_, LOCKED_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskListTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String taskId;
	/**
	 * taskStatus and instStatus are separate fields, so one object can carry a task status and an
	 * instance status that were set independently.
	 */
	protected String taskStatus;
	protected String nodeId;
	/**
	 * nodeName, instSubject and procDefName sit next to their ids. This class never derives a name
	 * from its id, so a caller must set both.
	 */
	protected String nodeName;
	protected String instId;
	protected String instStatus;
	protected String instSubject;
	protected String procDefId;
	/**
	 * procDefKey is kept beside procDefId. Both are strings, and neither is checked against the
	 * other.
	 */
	protected String procDefKey;
	protected String procDefName;
	/**
	 * Held as text with no format check.
	 */
	protected String dataId;
	protected String assigner;
	protected String assignType;
	/**
	 * Stored as a String, while BpmTaskPo declares the Integer constants LOCK 1 and UNLOCK 0.
	 * Converting between the two forms is left to callers.
	 */
	protected String locked;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getInstStatus() {
		return instStatus;
	}

	public void setInstStatus(String instStatus) {
		this.instStatus = instStatus;
	}

	public String getInstSubject() {
		return instSubject;
	}

	public void setInstSubject(String instSubject) {
		this.instSubject = instSubject;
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

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getAssigner() {
		return assigner;
	}

	public void setAssigner(String assigner) {
		this.assigner = assigner;
	}

	public String getAssignType() {
		return assignType;
	}

	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}
}
