/*
 * Implements the IBpmNodeUserRange getters as a plain serializable bean holding the id, name and
 * filter string of a node's user selection range. BpmDefineNode stores it in its user range field.
 */
package com.lc.ibps.bpmn.model.setting;

import java.io.Serializable;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeUserRange;

/**
 * 节点的人员选择范围
 */
public class BpmDefineNodeUserRange implements Serializable, IBpmNodeUserRange {

	private static final long serialVersionUID = 1L;

	/** ID */
	private String id;
	/** 名称 */
	private String name;
	/** 过滤条件 */
	private String filter;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
