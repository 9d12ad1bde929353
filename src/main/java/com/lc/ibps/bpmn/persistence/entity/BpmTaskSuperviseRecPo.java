/*
 * Adds nothing to the supervise record table object except a no-argument constructor and a serial
 * version.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：任务督办历史记录 IBPS_BPM_TASK_SUPERVISE_REC 实体对象
 * </pre>
 */
public class BpmTaskSuperviseRecPo extends BpmTaskSuperviseRecTbl {

	private static final long serialVersionUID = 1L;

	public BpmTaskSuperviseRecPo() {
		super();
	}
}
