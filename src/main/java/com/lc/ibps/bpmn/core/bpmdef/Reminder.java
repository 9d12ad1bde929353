/*
 * JAXB-bound reminder rule for a process node and one entry of Reminders. It carries an id and
 * name, the process definition and node it belongs to, timing relative to another node's event,
 * repeat counts, an expiry action, two message variants and an optional nested Supervise. The
 * class only stores values: field access binds each field in propOrder order, and nothing here
 * interprets or validates them.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 节点催办
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reminder", propOrder = { "id", "name", "procDefId", "nodeId", "relNodeId", "relNodeEvent", "relTimeType", "cronExpression", "callScript", "startTime", "interval", "sendTimes", "dueTime", "dueAction", "msgTypeHtml", "html", "msgTypePt", "plainText", "supervise" })
public class Reminder {
	// required = true only shapes the schema; the setters still accept null and nothing here
	// checks it.
	@XmlElement(required = true)
	protected String id;
	@XmlElement(required = true)
	protected String name;
	protected String procDefId;
	protected String nodeId;
	protected String relNodeId;
	protected String relNodeEvent;
	protected String relTimeType;
	protected String cronExpression;
	protected String callScript;
	// The four timing counts are boxed Integers with no default, so an absent element reads back
	// as null and unboxing it unchecked throws NullPointerException; Supervise instead returns
	// zero for its BigInteger times.
	protected Integer startTime;
	protected Integer interval;
	protected Integer sendTimes;
	protected Integer dueTime;
	protected String dueAction;
	protected String msgTypeHtml;
	// Two message variants sit side by side in propOrder, msgTypeHtml before html and msgTypePt
	// before plainText, and are stored independently.
	protected String html;
	protected String msgTypePt;
	protected String plainText;
	// A nested child element, not a reference; the Supervise's own reminderId is a separate string
	// that this class never fills in.
	protected Supervise supervise;

	/** 催办ID */
	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	/** 名称 */
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/** 流程定义ID */
	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String value) {
		this.procDefId = value;
	}

	/** 节点ID */
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String value) {
		this.nodeId = value;
	}

	/** 相对节点ID */
	public String getRelNodeId() {
		return relNodeId;
	}

	public void setRelNodeId(String value) {
		this.relNodeId = value;
	}

	/** 相对节点事件 */
	public String getRelNodeEvent() {
		return relNodeEvent;
	}

	public void setRelNodeEvent(String value) {
		this.relNodeEvent = value;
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
	public Integer getStartTime() {
		return startTime;
	}

	public void setStartTime(Integer value) {
		this.startTime = value;
	}

	/** 间隔 */
	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer value) {
		this.interval = value;
	}

	/** 发送次数 */
	public Integer getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(Integer value) {
		this.sendTimes = value;
	}

	/** 到期时间 */
	public Integer getDueTime() {
		return dueTime;
	}

	public void setDueTime(Integer value) {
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

	/** 督办 */
	public Supervise getSupervise() {
		return supervise;
	}

	public void setSupervise(Supervise value) {
		this.supervise = value;
	}
}
