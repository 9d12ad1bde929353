/*
 * Extends the BPM_AGENT_CONDITION row with agenterName, a value that is not among the table's
 * columns and is held only on this object.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：条件代理规则 BPM_AGENT_CONDITION 实体对象
 * </pre>
 */
public class BpmAgentConditionPo extends BpmAgentConditionTbl {

	private static final long serialVersionUID = 1L;

	private String agenterName;

	public BpmAgentConditionPo() {
		super();
	}

	public String getAgenterName() {
		return agenterName;
	}

	public void setAgenterName(String agenterName) {
		this.agenterName = agenterName;
	}
}
