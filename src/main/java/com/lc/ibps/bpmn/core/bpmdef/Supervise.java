/*
 * JAXB-bound supervision settings nested in a Reminder. It holds a name, timing and repeat
 * settings, an expiry action, message texts, the related reminderId, a reminder count and the
 * supervising users. The number types differ: startTime, interval and dueTime are BigInteger, and
 * their getters turn null into zero. sendTimes and triggerRemindCount are Integer and come back
 * null when unset.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 催办的督办设置
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "supervise", propOrder = { "name", "relTimeType", "cronExpression", "callScript", "startTime", "interval", "sendTimes", "dueTime", "dueAction", "msgTypeHtml", "html", "msgTypePt", "plainText", "reminderId", "triggerRemindCount", "superviseUsers" })
public class Supervise {
	protected String name;
	protected String relTimeType;
	protected String cronExpression;
	protected String callScript;
	// These fields stay null when their element is absent and only the getters substitute zero;
	// since JAXB reads the fields, marshalling a never-set object still omits these elements.
	protected BigInteger startTime;
	protected BigInteger interval;
	protected Integer sendTimes;
	protected BigInteger dueTime;
	protected String dueAction;
	protected String msgTypeHtml;
	protected String html;
	protected String msgTypePt;
	protected String plainText;
	protected String reminderId;
	protected Integer triggerRemindCount;
	protected SuperviseUsers superviseUsers;

	/** 名称 */
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/** 相对时间类型 */
	public String getRelTimeType() {
		return relTimeType;
	}

	public void setRelTimeType(String value) {
		this.relTimeType = value;
	}

	/** 条件表达式（base64） */
	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String value) {
		this.cronExpression = value;
	}

	/** 回调脚本（base64） */
	public String getCallScript() {
		return callScript;
	}

	public void setCallScript(String value) {
		this.callScript = value;
	}

	/** 开始时间 */
	public BigInteger getStartTime() {
		// Example: a supervise element without startTime gives BigInteger.ZERO here, the same as
		// an explicit 0, so callers cannot tell the two apart.
		return startTime == null ? BigInteger.ZERO : startTime;
	}

	public void setStartTime(BigInteger value) {
		this.startTime = value;
	}

	/** 间隔 */
	public BigInteger getInterval() {
		return interval == null ? BigInteger.ZERO : interval;
	}

	public void setInterval(BigInteger value) {
		this.interval = value;
	}

	/** 发送次数 */
	public Integer getSendTimes() {
		// No default, unlike the time getters: it returns null when unset, so check before
		// unboxing.
		return sendTimes;
	}

	public void setSendTimes(Integer value) {
		this.sendTimes = value;
	}

	/** 到期时间 */
	public BigInteger getDueTime() {
		return dueTime == null ? BigInteger.ZERO : dueTime;
	}

	public void setDueTime(BigInteger value) {
		this.dueTime = value;
	}

	/** 到期动作 */
	public String getDueAction() {
		return dueAction;
	}

	public void setDueAction(String value) {
		this.dueAction = value;
	}

	/** 富文本消息类型 */
	public String getMsgTypeHtml() {
		return msgTypeHtml;
	}

	public void setMsgTypeHtml(String value) {
		this.msgTypeHtml = value;
	}

	/** 富文本内容（base64） */
	public String getHtml() {
		return html;
	}

	public void setHtml(String value) {
		this.html = value;
	}

	/** 普通文本消息类型 */
	public String getMsgTypePt() {
		return msgTypePt;
	}

	public void setMsgTypePt(String value) {
		this.msgTypePt = value;
	}

	/** 普通文本内容（base64） */
	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String value) {
		this.plainText = value;
	}

	/** 催办ID */
	public String getReminderId() {
		return reminderId;
	}

	public void setReminderId(String value) {
		this.reminderId = value;
	}

	/** 催办多少次后触发督办 */
	public Integer getTriggerRemindCount() {
		// Also returns null when unset, like sendTimes.
		return triggerRemindCount;
	}

	public void setTriggerRemindCount(Integer value) {
		this.triggerRemindCount = value;
	}

	/** 督办人 */
	public SuperviseUsers getSuperviseUsers() {
		// May return null, because this reference is not created lazily the way the list wrappers
		// create their lists.
		return superviseUsers;
	}

	public void setSuperviseUsers(SuperviseUsers value) {
		this.superviseUsers = value;
	}
}
