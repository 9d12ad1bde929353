/*
 * Plain holder of four string fields for a task change receiver. Each field has a getter and
 * setter with no checks or derived values, so nulls are accepted.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：任务转办委托接收人 IBPS_BPM_TASK_CHANGE_ASSIGN 表对象
 * 表：IBPS_BPM_TASK_CHANGE_ASSIGN
 * 列：TASK_CHANGE_ID_, TYPE_, EXECUTOR_, ASSIGN_STATUS_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskChangeAssignTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Not checked against any BpmTaskChangePo that holds this object in its list. Callers must set
	 * it themselves.
	 */
	protected String taskChangeId;
	protected String type;
	protected String executor;
	/**
	 * Free-form string. This class enforces no allowed values.
	 */
	protected String assignStatus;

	public String getTaskChangeId() {
		return taskChangeId;
	}

	public void setTaskChangeId(String taskChangeId) {
		this.taskChangeId = taskChangeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getAssignStatus() {
		return assignStatus;
	}

	public void setAssignStatus(String assignStatus) {
		this.assignStatus = assignStatus;
	}
}
