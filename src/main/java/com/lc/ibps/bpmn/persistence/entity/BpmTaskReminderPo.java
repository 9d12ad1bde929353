/*
 * Reminder setting object that can carry one BpmTaskSupervisePo, null until set. Nothing here
 * links that object's reminderId back to this object's id.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：催办设置 IBPS_BPM_TASK_REMINDER 实体对象
 * </pre>
 */
public class BpmTaskReminderPo extends BpmTaskReminderTbl {

	private static final long serialVersionUID = 1L;

	private BpmTaskSupervisePo supervise;

	public BpmTaskReminderPo() {
		super();
	}

	public BpmTaskSupervisePo getSupervise() {
		return supervise;
	}

	public void setSupervise(BpmTaskSupervisePo supervise) {
		this.supervise = supervise;
	}
}
