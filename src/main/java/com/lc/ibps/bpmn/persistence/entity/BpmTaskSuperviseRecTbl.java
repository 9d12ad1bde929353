/*
 * Holds one supervise record as six fields: four id strings, a Date and a Short type. All have
 * plain getters and setters, and no field is derived from another.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：任务督办历史记录 IBPS_BPM_TASK_SUPERVISE_REC 表对象
 * 表：IBPS_BPM_TASK_SUPERVISE_REC
 * 列：PROC_DEF_ID_, PROC_INST_ID_, TASK_ID_, SUPERVISE_TIME_, USER_ID_, SUPERVISE_TYPE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskSuperviseRecTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * The id fields are not validated here, and any of them may be null.
	 */
	protected String procDefId;
	protected String procInstId;
	protected String taskId;
	/**
	 * Stored by reference, so mutating the Date after setting it changes this record.
	 */
	protected Date superviseTime;
	protected String userId;
	/**
	 * A Short, matching remindType in BpmTaskReminderRecTbl. A null stays null.
	 */
	protected Short superviseType;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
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

	public Date getSuperviseTime() {
		return superviseTime;
	}

	public void setSuperviseTime(Date superviseTime) {
		this.superviseTime = superviseTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Short getSuperviseType() {
		return superviseType;
	}

	public void setSuperviseType(Short superviseType) {
		this.superviseType = superviseType;
	}
}
