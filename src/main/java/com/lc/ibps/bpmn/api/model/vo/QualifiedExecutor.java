/*
 * Describes one user or group entitled to handle a task: its type, ID, display name, and an
 * optional agent ID.
 */
package com.lc.ibps.bpmn.api.model.vo;

import java.io.Serializable;

/**
 * 有资格审批的执行人（用户或组）。
 */
public class QualifiedExecutor implements Serializable {

	private static final long serialVersionUID = 1L;

	/** employee 或组类型 */
	private String type;
	/** 执行人（组）ID */
	private String executId;
	/** 执行人（组）名称 */
	private String executor;
	/** 代理人ID */
	private String agentId;

	public QualifiedExecutor() {
	}

	/**
	 * Leaves agentId null; only setAgentId fills it in.
	 */
	public QualifiedExecutor(String type, String executId, String executor) {
		this.type = type;
		this.executId = executId;
		this.executor = executor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExecutId() {
		return executId;
	}

	public void setExecutId(String executId) {
		this.executId = executId;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
}
