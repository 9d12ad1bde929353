/*
 * Holds one supervise setting as fifteen fields: ten strings, three Longs and two Integers. Most
 * repeat the timing and message fields of the reminder setting, with reminderId and
 * triggerRemindCount added. Every accessor stores or returns its value unchanged.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：任务处理督办 IBPS_BPM_TASK_SUPERVISE 表对象
 * 表：IBPS_BPM_TASK_SUPERVISE
 * 列：REMINDER_ID_, NAME_, REL_TIME_TYPE_, CRON_EXPRESSION_, CALL_SCRIPT_, START_TIME_, INTERVAL_, SEND_TIMES_, DUE_TIME_, DUE_ACTION_, MSG_TYPE_HTML_, HTML_, MSG_TYPE_PT_, PLAIN_TEXT_, TRIGGER_REMIND_COUNT_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskSuperviseTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * A string id that is not resolved here. BpmTaskReminderPo can hold a BpmTaskSupervisePo, but
	 * nothing checks that the two refer to each other.
	 */
	protected String reminderId;
	protected String name;
	protected String relTimeType;
	/**
	 * No parse or check is done on the cron text.
	 */
	protected String cronExpression;
	protected String callScript;
	/**
	 * startTime, interval and dueTime are Long, unlike the Integer fields of the same names in
	 * BpmTaskReminderTbl. For example, 3000000000 fits here but cannot be copied there without
	 * overflow.
	 */
	protected Long startTime;
	protected Long interval;
	/**
	 * Stays an Integer, as sendTimes is in BpmTaskReminderTbl.
	 */
	protected Integer sendTimes;
	protected Long dueTime;
	protected String dueAction;
	/**
	 * The type and body pairs are kept independently, as in the reminder setting.
	 */
	protected String msgTypeHtml;
	protected String html;
	protected String msgTypePt;
	protected String plainText;
	/**
	 * Null until set. Nothing here compares it with sendTimes or counts triggers.
	 */
	protected Integer triggerRemindCount;

	public String getReminderId() {
		return reminderId;
	}

	public void setReminderId(String reminderId) {
		this.reminderId = reminderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelTimeType() {
		return relTimeType;
	}

	public void setRelTimeType(String relTimeType) {
		this.relTimeType = relTimeType;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getCallScript() {
		return callScript;
	}

	public void setCallScript(String callScript) {
		this.callScript = callScript;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getInterval() {
		return interval;
	}

	public void setInterval(Long interval) {
		this.interval = interval;
	}

	public Integer getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(Integer sendTimes) {
		this.sendTimes = sendTimes;
	}

	public Long getDueTime() {
		return dueTime;
	}

	public void setDueTime(Long dueTime) {
		this.dueTime = dueTime;
	}

	public String getDueAction() {
		return dueAction;
	}

	public void setDueAction(String dueAction) {
		this.dueAction = dueAction;
	}

	public String getMsgTypeHtml() {
		return msgTypeHtml;
	}

	public void setMsgTypeHtml(String msgTypeHtml) {
		this.msgTypeHtml = msgTypeHtml;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getMsgTypePt() {
		return msgTypePt;
	}

	public void setMsgTypePt(String msgTypePt) {
		this.msgTypePt = msgTypePt;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public Integer getTriggerRemindCount() {
		return triggerRemindCount;
	}

	public void setTriggerRemindCount(Integer triggerRemindCount) {
		this.triggerRemindCount = triggerRemindCount;
	}
}
