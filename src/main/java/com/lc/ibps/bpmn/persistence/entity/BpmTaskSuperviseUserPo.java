/*
 * Carries one supervise-receiver row from BpmTaskSuperviseUserTbl plus three values that have no
 * column in that table: a party name, a party type name and a list of party IDs.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.List;

/**
 * <pre>
 * 描述：督办接收者 IBPS_BPM_TASK_SUPERVISE_USER 实体对象
 * </pre>
 */
public class BpmTaskSuperviseUserPo extends BpmTaskSuperviseUserTbl {

	private static final long serialVersionUID = 1L;

	private String partyName;
	private String partyTypeName;
	/**
	 * The list is held as given and the getter returns that same reference, so a caller's later
	 * changes to it show here.
	 */
	private List<String> partyIdList;

	public BpmTaskSuperviseUserPo() {
		super();
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getPartyTypeName() {
		return partyTypeName;
	}

	public void setPartyTypeName(String partyTypeName) {
		this.partyTypeName = partyTypeName;
	}

	public List<String> getPartyIdList() {
		return partyIdList;
	}

	public void setPartyIdList(List<String> partyIdList) {
		this.partyIdList = partyIdList;
	}
}
