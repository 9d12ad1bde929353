/*
 * Entity for one IBPS_BPM_DEFINE_JUMP_RANGE row, adding nothing to the BpmDefineJumpRangeTbl
 * fields.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：节点可跳转范围 IBPS_BPM_DEFINE_JUMP_RANGE 实体对象
 * </pre>
 */
public class BpmDefineJumpRangePo extends BpmDefineJumpRangeTbl {

	private static final long serialVersionUID = 1L;

	public BpmDefineJumpRangePo() {
		super();
	}
}
