/*
 * User task node that carries a list of jump rules, empty at creation.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 用户任务节点。
 */
public class UserTaskNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 跳转规则 */
	private List<DefaultJumpRule> jumpRuleList = new ArrayList<DefaultJumpRule>();

	public UserTaskNodeDefine() {
		setType(NodeType.USERTASK);
	}

	/**
	 * Sets the ID, name and type in one call through the base constructor, instead of calling
	 * setType afterwards.
	 */
	public UserTaskNodeDefine(String nodeId, String name) {
		super(nodeId, name, NodeType.USERTASK);
	}

	public List<DefaultJumpRule> getJumpRuleList() {
		return jumpRuleList;
	}

	public void setJumpRuleList(List<DefaultJumpRule> jumpRuleList) {
		this.jumpRuleList = jumpRuleList;
	}
}
