/*
 * Serializable bean for one node in a simulated flow path. It holds the node's position, id, name
 * and type, its status and label, a completion time, and the Assigner entries for that node.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 流程路径模拟的一个节点
 */
public class FlowPathSimulationResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 序号 */
	private int index;
	/** 节点ID */
	private String nodeId;
	/** 节点名称 */
	private String nodeName;
	/** 节点类型 */
	private String nodeType;
	/** 状态 */
	private String status;
	/** 状态名称 */
	private String statusLabel;
	/** 完成时间 */
	private Date completeTime;
	/** 执行人 */
	private List<Assigner> assigners;

	/**
	 * A primitive int, so an unset index reads as 0, unlike the other fields, which stay null.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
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

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	/**
	 * Returns the stored list itself, so a caller's changes alter this node; it is null until set.
	 */
	public List<Assigner> getAssigners() {
		return assigners;
	}

	public void setAssigners(List<Assigner> assigners) {
		this.assigners = assigners;
	}
}
