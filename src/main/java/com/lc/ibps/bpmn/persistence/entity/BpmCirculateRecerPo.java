/*
 * Adds receiverName to a receiver row. It is not among the IBPS_BPM_CIRCULATE_RECER columns and
 * starts null.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：传阅接收人 IBPS_BPM_CIRCULATE_RECER 实体对象
 * </pre>
 */
public class BpmCirculateRecerPo extends BpmCirculateRecerTbl {

	private static final long serialVersionUID = 1L;

	private String receiverName;

	public BpmCirculateRecerPo() {
		super();
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
