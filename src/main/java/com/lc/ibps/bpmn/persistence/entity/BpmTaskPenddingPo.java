package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：待办优化 IBPS_BPM_TASK_PENDDING 实体对象
 * </pre>
 */
public class BpmTaskPenddingPo extends BpmTaskPenddingTbl {

	private static final long serialVersionUID = 1L;

	public BpmTaskPenddingPo() {
		super();
	}
}
