/*
 * Mutable jump rule that pairs a named condition script with the ID of the node to jump to; its
 * getters satisfy IJumpRule.
 */
package com.lc.ibps.bpmn.api.model.node;



/**
 * 跳转规则：条件（Groovy）成立时跳转到目标节点。
 */
public class DefaultJumpRule implements IJumpRule {

	private static final long serialVersionUID = 1L;

	private String name;
	/** 条件脚本 */
	private String condition;
	/** 目标节点ID */
	private String targetNode;

	public DefaultJumpRule() {
	}

	/**
	 * The arguments come in the order name, target, condition, which differs from the field order;
	 * swapping the last two still compiles because both are strings.
	 */
	public DefaultJumpRule(String name, String targetNode, String condition) {
		this.name = name;
		this.targetNode = targetNode;
		this.condition = condition;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(String targetNode) {
		this.targetNode = targetNode;
	}

}
