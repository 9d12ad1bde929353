/*
 * Holds one circulation row: bpmnDefId, bpmnInstId, process definition and instance ids, the node,
 * the notifier, and a notice title, type and content in plain and HTML form. BpmCirculatePo's
 * ten-argument constructor sets these fields in the declared order. Setters store values unchanged
 * and check nothing.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：传阅 BPM_CIRCULATE 表对象
 * 表：IBPS_BPM_CIRCULATE
 * 列：BPMN_DEF_ID_, BPMN_INST_ID_, PROC_DEF_ID_, PROC_INST_ID_, NODE_ID_, NOTIFIER_, NOTIFY_TITLE_, NOTIFY_TYPE_, NOTIFY_CONTENT_, NOTIFY_HTML_CONTENT_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmCirculateTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * bpmnDefId/bpmnInstId and procDefId/procInstId are separate column pairs; this class neither
	 * relates nor validates them.
	 */
	protected String bpmnDefId;
	protected String bpmnInstId;
	protected String procDefId;
	protected String procInstId;
	protected String nodeId;
	protected String notifier;
	protected String notifyTitle;
	/**
	 * notifyType is a free String, and this code enforces no set of allowed values.
	 */
	protected String notifyType;
	/**
	 * notifyContent and notifyHtmlContent are stored independently. Nothing derives one from the
	 * other, so they can differ or either can be null.
	 */
	protected String notifyContent;
	protected String notifyHtmlContent;

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNotifier() {
		return notifier;
	}

	public void setNotifier(String notifier) {
		this.notifier = notifier;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public String getNotifyHtmlContent() {
		return notifyHtmlContent;
	}

	public void setNotifyHtmlContent(String notifyHtmlContent) {
		this.notifyHtmlContent = notifyHtmlContent;
	}
}
