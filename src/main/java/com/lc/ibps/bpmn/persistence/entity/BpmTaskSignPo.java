/*
 * Task sign object that adds an index setter taking a short.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：会签信息 IBPS_BPM_TASK_SIGN 实体对象
 * </pre>
 */
public class BpmTaskSignPo extends BpmTaskSignTbl {

	private static final long serialVersionUID = 1L;

	public BpmTaskSignPo() {
		super();
	}

	/**
	 * Widens the short and hands it to the parent's setIndex(Integer); for example, 3 becomes
	 * Integer 3.
	 */
	public void setIndex(short index) {
		this.setIndex(Integer.valueOf(index));
	}
}
