/*
 * Adds nothing to the recipient table object except a no-argument constructor and a serial
 * version.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程消息提醒接收人 IBPS_BPM_OPER_NOTIFY_RECER 实体对象
 * </pre>
 */
public class BpmOperNotifyRecerPo extends BpmOperNotifyRecerTbl {

	private static final long serialVersionUID = 1L;

	public BpmOperNotifyRecerPo() {
		super();
	}
}
