/*
 * Task change object that carries its receiver list and a delete-before-save flag alongside the
 * table fields.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.List;

/**
 * <pre>
 * 描述：任务转办委托 IBPS_BPM_TASK_CHANGE 实体对象
 * </pre>
 */
public class BpmTaskChangePo extends BpmTaskChangeTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The list is stored and returned by reference, so the caller and this object
	 * share one list.
	 */
	private List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList;
	/**
	 * False by default. Nothing in this class acts on it.
	 */
	private boolean delBeforeSave;

	public BpmTaskChangePo() {
		super();
	}

	public List<BpmTaskChangeAssignPo> getBpmTaskChangeAssignPoList() {
		return bpmTaskChangeAssignPoList;
	}

	public void setBpmTaskChangeAssignPoList(List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList) {
		this.bpmTaskChangeAssignPoList = bpmTaskChangeAssignPoList;
	}

	public boolean isDelBeforeSave() {
		return delBeforeSave;
	}

	public void setDelBeforeSave(boolean delBeforeSave) {
		this.delBeforeSave = delBeforeSave;
	}
}
