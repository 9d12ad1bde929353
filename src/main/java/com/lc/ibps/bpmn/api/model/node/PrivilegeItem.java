/*
 * Pairs one privilege mode with the user rules that decide who holds it in a countersign node;
 * both fields start null and are filled through the setters.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.bpmn.api.constant.PrivilegeMode;

/**
 * 会签特权项：特权模式与拥有该特权的人员规则。
 */
public class PrivilegeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private PrivilegeMode privilegeMode;
	/** 人员规则 */
	private List<UserAssignRule> userRuleList;

	public PrivilegeMode getPrivilegeMode() {
		return privilegeMode;
	}

	public void setPrivilegeMode(PrivilegeMode privilegeMode) {
		this.privilegeMode = privilegeMode;
	}

	/**
	 * Returns the stored list itself, so a caller that modifies it changes this item.
	 */
	public List<UserAssignRule> getUserRuleList() {
		return userRuleList;
	}

	public void setUserRuleList(List<UserAssignRule> userRuleList) {
		this.userRuleList = userRuleList;
	}

}
