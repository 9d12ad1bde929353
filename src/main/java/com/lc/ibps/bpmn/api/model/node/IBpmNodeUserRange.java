/*
 * Read-only description of a set of users a node may choose from, together with a filter
 * expression.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 节点人员选择范围。
 */
public interface IBpmNodeUserRange extends Serializable {

	String getId();

	String getName();

	/** 范围过滤条件 */
	String getFilter();
}
