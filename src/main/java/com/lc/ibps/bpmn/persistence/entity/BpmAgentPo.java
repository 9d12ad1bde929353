/*
 * Aggregate for one delegation record: the BPM_AGENT row plus display names, a process definition
 * id and name, and two child lists of BpmAgentDefPo and BpmAgentConditionPo. None of the extra
 * fields are table columns, and each starts as null or false.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.List;

/**
 * <pre>
 * 描述：流程代理 BPM_AGENT 实体对象
 * </pre>
 */
public class BpmAgentPo extends BpmAgentTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this code ties these constants to a field. isEnabled and agentType are free
	 * Strings with unchecked setters, so compare them against these values with equals, not ==.
	 */
	public static final String ENABLED = "enabled";
	public static final String DISABLED = "disabled";
	public static final String AGENT_TYPE_ALL = "all";
	public static final String AGENT_TYPE_PART = "part";
	public static final String AGENT_TYPE_CONDITION = "condition";

	private String delegatorName;
	private String agenterName;
	private String procDefId;
	private String procDefName;
	/**
	 * Both child lists stay null until a setter runs, so callers that iterate them must check for
	 * null first.
	 */
	private List<BpmAgentDefPo> bpmAgentDefPoList;
	private List<BpmAgentConditionPo> bpmAgentConditionPoList;
	/**
	 * Defaults to false, because a primitive boolean cannot be null.
	 */
	private boolean delBeforeSave;

	public BpmAgentPo() {
		super();
	}

	public String getDelegatorName() {
		return delegatorName;
	}

	public void setDelegatorName(String delegatorName) {
		this.delegatorName = delegatorName;
	}

	public String getAgenterName() {
		return agenterName;
	}

	public void setAgenterName(String agenterName) {
		this.agenterName = agenterName;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public List<BpmAgentDefPo> getBpmAgentDefPoList() {
		return bpmAgentDefPoList;
	}

	public void setBpmAgentDefPoList(List<BpmAgentDefPo> bpmAgentDefPoList) {
		this.bpmAgentDefPoList = bpmAgentDefPoList;
	}

	public List<BpmAgentConditionPo> getBpmAgentConditionPoList() {
		return bpmAgentConditionPoList;
	}

	public void setBpmAgentConditionPoList(List<BpmAgentConditionPo> bpmAgentConditionPoList) {
		this.bpmAgentConditionPoList = bpmAgentConditionPoList;
	}

	public boolean isDelBeforeSave() {
		return delBeforeSave;
	}

	public void setDelBeforeSave(boolean delBeforeSave) {
		this.delBeforeSave = delBeforeSave;
	}
}
