/*
 * Groups the designer's global setting with the list of node settings and finds one node by its
 * id.
 */
package com.lc.ibps.bpmn.model.setting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程设计器提交的设置：全局设置和节点设置
 */
public class BpmDefineSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 全局设置 */
	private BpmDefineGlobal global;
	/** 节点设置 */
	private List<BpmDefineNode> nodes = new ArrayList<BpmDefineNode>();

	public BpmDefineGlobal getGlobal() {
		return global;
	}

	public void setGlobal(BpmDefineGlobal global) {
		this.global = global;
	}

	public List<BpmDefineNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<BpmDefineNode> nodes) {
		this.nodes = nodes;
	}

	/**
	 * 按节点ID取节点设置
	 */
	public BpmDefineNode getNode(String nodeId) {
		// A null list or null id yields null rather than an exception.
		if (nodes == null || nodeId == null) {
			return null;
		}
		// Linear scan that returns the first match, so with duplicate ids the earlier node wins; a
		// node with a null id never matches, because equals is called on nodeId.
		for (BpmDefineNode node : nodes) {
			if (nodeId.equals(node.getId())) {
				return node;
			}
		}
		return null;
	}
}
