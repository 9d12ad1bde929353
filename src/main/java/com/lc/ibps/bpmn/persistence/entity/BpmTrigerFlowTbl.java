/*
 * Holds the six columns of one IBPS_BPM_TRIGER_FLOW row as plain fields with getters and setters.
 * The key and audit fields come from AbstractPo.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程触发配置 IBPS_BPM_TRIGER_FLOW 表对象
 * 表：IBPS_BPM_TRIGER_FLOW
 * 列：DEF_ID_, NODE_ID_, ACTION_, TRIGER_FLOW_KEY_, TRIGER_TYPE_, CALL_START_PAGE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTrigerFlowTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * defId, nodeId and action are plain strings. Nothing here checks that nodeId belongs to
	 * defId.
	 */
	protected String defId;
	protected String nodeId;
	protected String action;
	/**
	 * The key is held as text and is not resolved or validated in this class.
	 */
	protected String trigerFlowKey;
	protected String trigerType;
	/**
	 * callStartPage is a String, not a boolean, so any text value passes through unchanged.
	 */
	protected String callStartPage;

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

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTrigerFlowKey() {
		return trigerFlowKey;
	}

	public void setTrigerFlowKey(String trigerFlowKey) {
		this.trigerFlowKey = trigerFlowKey;
	}

	public String getTrigerType() {
		return trigerType;
	}

	public void setTrigerType(String trigerType) {
		this.trigerType = trigerType;
	}

	public String getCallStartPage() {
		return callStartPage;
	}

	public void setCallStartPage(String callStartPage) {
		this.callStartPage = callStartPage;
	}
}
