/*
 * Serializable bean for one assignee of a simulated flow path node: id, name, and an approval
 * status with its display label.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;

/**
 * 流程路径模拟中的执行人
 */
public class Assigner implements Serializable {

	/**
	 * Serialized copies stay readable only while this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** 执行人ID */
	private String id;
	/** 执行人名称 */
	private String name;
	/** 审批状态 */
	private String status;
	/** 审批状态名称 */
	private String statusLabel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}
}
