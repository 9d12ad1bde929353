/*
 * Holds the settings of a node that starts a separately defined process: the called process key
 * plus two multi-instance flags. Both flags are false by default, so a freshly built node runs the
 * called process once.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 外部子流程（调用活动）节点。
 */
public class CallActivityNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 子流程定义 key（原始 key，不含父流程前缀） */
	private String flowKey;
	/** 多实例时是否并行 */
	private boolean parallel = false;
	/** 是否多实例 */
	private boolean supportMuliInstance = false;

	/**
	 * Fixes the node type to CALLACTIVITY at creation, so callers only need to fill in the key and
	 * the two flags.
	 */
	public CallActivityNodeDefine() {
		setType(NodeType.CALLACTIVITY);
	}

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public boolean supportMuliInstance() {
		return supportMuliInstance;
	}

	public void setSupportMuliInstance(boolean supportMuliInstance) {
		this.supportMuliInstance = supportMuliInstance;
	}
}
