/*
 * Reminder record object with an extra count field and a constructor that fills the id and the six
 * record fields.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

/**
 * <pre>
 * 描述：催办记录 IBPS_BPM_TASK_REMINDER_REC 实体对象
 * </pre>
 */
public class BpmTaskReminderRecPo extends BpmTaskReminderRecTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. Because it is an Integer, unboxing a null count into an int throws.
	 */
	private Integer remindTimes;

	public BpmTaskReminderRecPo() {
		super();
	}

	/**
	 * Arguments map to setters in order, including the inherited setId. Nothing is checked.
	 */
	public BpmTaskReminderRecPo(String id, String procDefId, String taskId, Date remindTime, String userId, String procInstId, Short remindType) {
		super();
		this.setId(id);
		this.setProcDefId(procDefId);
		this.setTaskId(taskId);
		this.setRemindTime(remindTime);
		this.setUserId(userId);
		this.setProcInstId(procInstId);
		this.setRemindType(remindType);
	}

	public Integer getRemindTimes() {
		return remindTimes;
	}

	public void setRemindTimes(Integer remindTimes) {
		this.remindTimes = remindTimes;
	}
}
