/*
 * Adds executorName to the change-assign table object. It is an extra field that the parent table
 * object does not declare.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：任务转办委托接收人 IBPS_BPM_TASK_CHANGE_ASSIGN 实体对象
 * </pre>
 */
public class BpmTaskChangeAssignPo extends BpmTaskChangeAssignTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. Nothing here keeps it in step with the executor field.
	 */
	private String executorName;

	public BpmTaskChangeAssignPo() {
		super();
	}

	public String getExecutorName() {
		return executorName;
	}

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}
}
