/*
 * Holds one reminder record as six fields: four id strings, the remind time as a Date and the
 * remind type as a Short. Each field has a plain getter and setter.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：催办记录 IBPS_BPM_TASK_REMINDER_REC 表对象
 * 表：IBPS_BPM_TASK_REMINDER_REC
 * 列：PROC_DEF_ID_, TASK_ID_, REMIND_TIME_, USER_ID_, PROC_INST_ID_, REMIND_TYPE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskReminderRecTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * The id fields are not validated here, and any of them may be null.
	 */
	protected String procDefId;
	protected String taskId;
	/**
	 * Stored by reference, so changing the Date after setting it changes this record.
	 */
	protected Date remindTime;
	protected String userId;
	protected String procInstId;
	/**
	 * A Short, the same type that the BpmTaskReminderRecPo constructor takes. A null type stays
	 * null.
	 */
	protected Short remindType;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Date getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(Date remindTime) {
		this.remindTime = remindTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public Short getRemindType() {
		return remindType;
	}

	public void setRemindType(Short remindType) {
		this.remindType = remindType;
	}
}
