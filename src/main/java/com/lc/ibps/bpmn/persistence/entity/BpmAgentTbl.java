/*
 * Holds one BPM_AGENT row: String identifiers, a type, an enabled flag and two Date bounds, each
 * field matching a listed column. Setters store values unchanged and check no ranges or allowed
 * values.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：流程代理 BPM_AGENT 表对象
 * 表：IBPS_BPM_AGENT
 * 列：TITLE_, DELEGATOR_ID_, AGENT_TYPE_, AGENTER_ID_, PROC_DEF_KEY_, EFFECTIVE_TIME_, EXPIRY_TIME_, IS_ENABLED_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmAgentTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String title;
	protected String delegatorId;
	protected String agentType;
	protected String agenterId;
	protected String procDefKey;
	/**
	 * effectiveTime and expiryTime are independent. Nothing here requires effectiveTime to come
	 * before expiryTime, and either may be null.
	 */
	protected Date effectiveTime;
	protected Date expiryTime;
	/**
	 * isEnabled is a String, not a boolean, so an unset value is null rather than false.
	 */
	protected String isEnabled;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDelegatorId() {
		return delegatorId;
	}

	public void setDelegatorId(String delegatorId) {
		this.delegatorId = delegatorId;
	}

	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public String getAgenterId() {
		return agenterId;
	}

	public void setAgenterId(String agenterId) {
		this.agenterId = agenterId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	/**
	 * Returns the stored Date instance itself, so a caller that changes it also changes this
	 * entity.
	 */
	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Date getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(Date expiryTime) {
		this.expiryTime = expiryTime;
	}

	public String getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
	}
}
