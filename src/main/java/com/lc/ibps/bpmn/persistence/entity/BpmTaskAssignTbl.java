/*
 * Plain holder of five string fields for a task candidate. Each field has a getter and setter with
 * no checks, so any value, including null, is stored unchanged.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：任务候选人 IBPS_BPM_TASK_ASSIGN 表对象
 * 表：IBPS_BPM_TASK_ASSIGN
 * 列：TASK_ID_, PROC_INST_ID_, TYPE_, EXECUTOR_, ASSIGN_TYPE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskAssignTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Like procInstId, it is set on its own. Nothing here keeps the two consistent.
	 */
	protected String taskId;
	protected String procInstId;
	protected String type;
	/**
	 * Stored as a free string. Nothing in this class limits which values type, executor or
	 * assignType may take.
	 */
	protected String executor;
	protected String assignType;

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

	public String getAssignType() {
		return assignType;
	}

	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}
}
