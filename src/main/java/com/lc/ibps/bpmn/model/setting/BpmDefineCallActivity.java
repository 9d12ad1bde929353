/*
 * Holds one external sub-process node's settings as a serializable bean: the key and name of the
 * called flow, two flags, and a setting string kept as raw JSON. Nothing here parses that JSON.
 * BpmDefineNode holds one of these as its call activity.
 */
package com.lc.ibps.bpmn.model.setting;

import java.io.Serializable;

/**
 * 外部子流程节点设置：子流程key与子流程的设置（json）
 */
public class BpmDefineCallActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 子流程key */
	private String flowKey;
	/** 子流程名称 */
	private String flowName;
	/** 是否并行 */
	private boolean parallel;
	/** 是否多实例 */
	private boolean supportMuliInstance;
	/** 子流程设置 json */
	private String setting;

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	/**
	 * Both flags are primitive booleans, so an unset flag reads as false, never null.
	 */
	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public boolean isSupportMuliInstance() {
		return supportMuliInstance;
	}

	public void setSupportMuliInstance(boolean supportMuliInstance) {
		this.supportMuliInstance = supportMuliInstance;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}
}
