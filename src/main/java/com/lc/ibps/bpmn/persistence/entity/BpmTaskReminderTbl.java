/*
 * Holds one reminder setting as seventeen fields: thirteen strings and four Integers. They cover
 * the owning definition and node, a related node and event, timing values, a script and two
 * message bodies. Every accessor stores or returns its value as is.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：催办设置 IBPS_BPM_TASK_REMINDER 表对象
 * 表：IBPS_BPM_TASK_REMINDER
 * 列：PROC_DEF_ID_, NODE_ID_, NAME_, REL_NODE_ID_, REL_NODE_EVENT_, REL_TIME_TYPE_, CRON_EXPRESSION_, CALL_SCRIPT_, START_TIME_, INTERVAL_, SEND_TIMES_, DUE_TIME_, DUE_ACTION_, MSG_TYPE_HTML_, HTML_, MSG_TYPE_PT_, PLAIN_TEXT_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskReminderTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String procDefId;
	protected String nodeId;
	protected String name;
	/**
	 * relNodeId, relNodeEvent and relTimeType are plain strings. None is checked against nodeId or
	 * procDefId.
	 */
	protected String relNodeId;
	protected String relNodeEvent;
	protected String relTimeType;
	/**
	 * Kept beside the numeric timing fields. This class does not parse the expression or check
	 * which of the two is set.
	 */
	protected String cronExpression;
	/**
	 * Held as raw text. Nothing here runs or checks it.
	 */
	protected String callScript;
	/**
	 * startTime, interval, sendTimes and dueTime are Integer here, while BpmTaskSuperviseTbl keeps
	 * startTime, interval and dueTime as Long. Copying between the two classes needs an explicit
	 * conversion, and unboxing a null throws.
	 */
	protected Integer startTime;
	protected Integer interval;
	protected Integer sendTimes;
	protected Integer dueTime;
	/**
	 * Free string. This class does not list the actions it may name.
	 */
	protected String dueAction;
	/**
	 * msgTypeHtml pairs with html, and msgTypePt with plainText, by name only. This class never
	 * checks that a type is set when its body is, or the reverse.
	 */
	protected String msgTypeHtml;
	protected String html;
	protected String msgTypePt;
	protected String plainText;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelNodeId() {
		return relNodeId;
	}

	public void setRelNodeId(String relNodeId) {
		this.relNodeId = relNodeId;
	}

	public String getRelNodeEvent() {
		return relNodeEvent;
	}

	public void setRelNodeEvent(String relNodeEvent) {
		this.relNodeEvent = relNodeEvent;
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

	public Integer getStartTime() {
		return startTime;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public Integer getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(Integer sendTimes) {
		this.sendTimes = sendTimes;
	}

	public Integer getDueTime() {
		return dueTime;
	}

	public void setDueTime(Integer dueTime) {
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
}
