/*
 * Holds one condition-rule row as five String fields, each matching a listed column. Getters and
 * setters store and return values unchanged and check nothing. The String key type and the shared
 * audit columns come from AbstractPo.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：条件代理规则 BPM_AGENT_CONDITION 表对象
 * 表：IBPS_BPM_AGENT_CONDITION
 * 列：AGENT_ID_, PROC_DEF_KEY_, LABEL_, CONDITION_, AGENTER_ID_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmAgentConditionTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String agentId;
	protected String procDefKey;
	protected String label;
	/**
	 * condition is kept as raw text; nothing here parses or checks it, so an empty or null value
	 * passes straight through.
	 */
	protected String condition;
	protected String agenterId;

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getAgenterId() {
		return agenterId;
	}

	public void setAgenterId(String agenterId) {
		this.agenterId = agenterId;
	}
}
