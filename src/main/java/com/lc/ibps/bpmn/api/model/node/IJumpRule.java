/*
 * Read-only view of a conditional jump: a name, a Boolean Groovy condition, and a target node ID.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 跳转规则。
 */
public interface IJumpRule extends Serializable {

	String getName();

	/** 条件（Groovy 脚本，返回布尔） */
	String getCondition();

	/** 目标节点ID */
	String getTargetNode();
}
