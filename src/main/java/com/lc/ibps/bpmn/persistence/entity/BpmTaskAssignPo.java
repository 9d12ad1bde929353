package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：任务候选人 IBPS_BPM_TASK_ASSIGN 实体对象
 * </pre>
 */
public class BpmTaskAssignPo extends BpmTaskAssignTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Assign-type values as plain strings. A stored value with any other spelling matches neither
	 * constant.
	 */
	public static final String ASSIGN_TYPE_NORMAL = "normal";
	public static final String ASSIGN_TYPE_ASSIGN = "assign";

	public BpmTaskAssignPo() {
		super();
	}
}
