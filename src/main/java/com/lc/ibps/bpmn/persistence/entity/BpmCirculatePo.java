/*
 * Combines the BPM_CIRCULATE row with display fields and a list of BpmCirculateRecerPo receivers.
 * A ten-argument constructor fills every table column at once. The added fields and the receiver
 * list stay null until set.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.List;

/**
 * <pre>
 * 描述：传阅 BPM_CIRCULATE 实体对象
 * </pre>
 */
public class BpmCirculatePo extends BpmCirculateTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * isRead here is not a column of BpmCirculateTbl; it is held only on this object.
	 */
	private String isRead;
	private String notifierName;
	private String nodeName;
	private String procDefName;
	private String subject;
	private List<BpmCirculateRecerPo> bpmCirculateRecerPoList;

	public BpmCirculatePo() {
		super();
	}

	/**
	 * All ten parameters are Strings taken in the table's column order. Swapping two arguments
	 * still compiles and silently stores the values in the wrong fields.
	 */
	public BpmCirculatePo(String bpmnDefId, String bpmnInstId, String procDefId, String procInstId, String nodeId, String notifier, String notifyTitle, String notifyType, String notifyContent, String notifyHtmlContent) {
		super();
		// Values go through the setters rather than direct field writes, so a subclass that
		// overrides a setter also runs during construction.
		this.setBpmnDefId(bpmnDefId);
		this.setBpmnInstId(bpmnInstId);
		this.setProcDefId(procDefId);
		this.setProcInstId(procInstId);
		this.setNodeId(nodeId);
		this.setNotifier(notifier);
		this.setNotifyTitle(notifyTitle);
		this.setNotifyType(notifyType);
		this.setNotifyContent(notifyContent);
		this.setNotifyHtmlContent(notifyHtmlContent);
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getNotifierName() {
		return notifierName;
	}

	public void setNotifierName(String notifierName) {
		this.notifierName = notifierName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<BpmCirculateRecerPo> getBpmCirculateRecerPoList() {
		return bpmCirculateRecerPoList;
	}

	public void setBpmCirculateRecerPoList(List<BpmCirculateRecerPo> bpmCirculateRecerPoList) {
		this.bpmCirculateRecerPoList = bpmCirculateRecerPoList;
	}
}
