/*
 * Extends the process-notify table object with two extra fields: a list of recipient objects and a
 * delete-before-save flag. The ten-argument constructor fills the parent's fields in a single
 * call. The list and the flag are only held here, and nothing in this class reads them.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.List;

/**
 * <pre>
 * 描述：流程办理提醒 IBPS_BPM_OPER_NOTIFY 实体对象
 * </pre>
 */
public class BpmOperNotifyPo extends BpmOperNotifyTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The getter returns the stored list itself, so changes made through it alter
	 * this object's list.
	 */
	private List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList;
	/**
	 * False by default. Its effect depends on whatever save code reads it.
	 */
	private boolean delBeforeSave;

	public BpmOperNotifyPo() {
		super();
	}

	/**
	 * Each argument goes straight to the matching parent setter. None is checked, so nulls are
	 * stored as given.
	 */
	public BpmOperNotifyPo(String bpmnDefId, String bpmnInstId, String procDefId, String procInstId, String nodeId, String notifier, String notifyTitle, String notifyType, String notifyContent, String notifyHtmlContent) {
		super();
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

	public List<BpmOperNotifyRecerPo> getBpmOperNotifyRecerPoList() {
		return bpmOperNotifyRecerPoList;
	}

	public void setBpmOperNotifyRecerPoList(List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList) {
		this.bpmOperNotifyRecerPoList = bpmOperNotifyRecerPoList;
	}

	public boolean isDelBeforeSave() {
		return delBeforeSave;
	}

	public void setDelBeforeSave(boolean delBeforeSave) {
		this.delBeforeSave = delBeforeSave;
	}
}
