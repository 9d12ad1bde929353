/*
 * Holds the five columns of one IBPS_BPM_TASK_SUPERVISE_USER row as plain fields with getters and
 * setters. The key and audit columns come from AbstractPo, whose id type is String.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：督办接收者 IBPS_BPM_TASK_SUPERVISE_USER 表对象
 * 表：IBPS_BPM_TASK_SUPERVISE_USER
 * 列：SUPERVISE_ID_, PARTY_TYPE_, PARTY_ID_, PARTY_ALIAS_, HR_SCRIPT_NAME_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskSuperviseUserTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Links this receiver row to a supervise record through that record's ID.
	 */
	protected String superviseId;
	/**
	 * partyType, partyId, partyAlias and hrScriptName are free strings. Nothing here checks them
	 * or how they combine.
	 */
	protected String partyType;
	protected String partyId;
	protected String partyAlias;
	protected String hrScriptName;

	public String getSuperviseId() {
		return superviseId;
	}

	public void setSuperviseId(String superviseId) {
		this.superviseId = superviseId;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getPartyAlias() {
		return partyAlias;
	}

	public void setPartyAlias(String partyAlias) {
		this.partyAlias = partyAlias;
	}

	public String getHrScriptName() {
		return hrScriptName;
	}

	public void setHrScriptName(String hrScriptName) {
		this.hrScriptName = hrScriptName;
	}
}
