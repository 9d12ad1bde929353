/*
 * Holds one row of jump-range settings for a single node of a process definition as plain get/set
 * fields. The id, tenant and audit fields are inherited from AbstractPo<String>.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：节点可跳转范围 IBPS_BPM_DEFINE_JUMP_RANGE 表对象
 * 表：IBPS_BPM_DEFINE_JUMP_RANGE
 * 列：DEF_ID_, NODE_ID_, JUMP_RANGE_, REJECT_JUMP_RANGE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmDefineJumpRangeTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * A row is picked out by the pair defId and nodeId, and BpmDefinePo carries a list of these
	 * rows for one definition.
	 */
	protected String defId;
	protected String nodeId;
	/**
	 * Both ranges are stored as plain strings, and nothing here parses or validates them.
	 */
	protected String jumpRange;
	protected String rejectJumpRange;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getJumpRange() {
		return jumpRange;
	}

	public void setJumpRange(String jumpRange) {
		this.jumpRange = jumpRange;
	}

	public String getRejectJumpRange() {
		return rejectJumpRange;
	}

	public void setRejectJumpRange(String rejectJumpRange) {
		this.rejectJumpRange = rejectJumpRange;
	}
}
