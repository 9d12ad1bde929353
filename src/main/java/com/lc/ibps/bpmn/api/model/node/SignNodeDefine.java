/*
 * Countersign node: a user task whose type is switched to SIGNTASK. It carries a vote rule, a list
 * of privilege items, and a parallel flag that defaults to true.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 会签节点（带多实例的用户任务）。
 */
public class SignNodeDefine extends UserTaskNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 会签规则 */
	private SignRule signRule = new SignRule();
	/** 特权 */
	private List<PrivilegeItem> privilegeList = new ArrayList<PrivilegeItem>();
	/** 是否并行（多实例 isSequential 为 false） */
	private boolean parallel = true;

	/**
	 * Runs after the UserTaskNodeDefine constructor has set USERTASK, so this call overrides that
	 * type.
	 */
	public SignNodeDefine() {
		setType(NodeType.SIGNTASK);
	}

	/**
	 * Calls this() first so the type ends up as SIGNTASK; the superclass two-argument constructor
	 * would set USERTASK instead.
	 */
	public SignNodeDefine(String nodeId, String name) {
		this();
		setNodeId(nodeId);
		setName(name);
	}

	public SignRule getSignRule() {
		return signRule;
	}

	public void setSignRule(SignRule signRule) {
		this.signRule = signRule;
	}

	public List<PrivilegeItem> getPrivilegeList() {
		return privilegeList;
	}

	public void setPrivilegeList(List<PrivilegeItem> privilegeList) {
		this.privilegeList = privilegeList;
	}

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}
}
