package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：任务追踪 IBPS_BPM_TASK_LIST 实体对象
 * </pre>
 */
public class BpmTaskListPo extends BpmTaskListTbl {

	private static final long serialVersionUID = 1L;

	public BpmTaskListPo() {
		super();
	}
}
