/*
 * Parameter holder that says which approval records to update and the status to give them, by
 * instance, node and task.
 */
package com.lc.ibps.bpmn.api.model.vo;

import java.io.Serializable;

import com.lc.ibps.bpmn.api.constant.NodeStatus;

/**
 * 审批记录更新参数：按实例、节点（及任务）更新审批状态。
 */
public class ApprovalVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String instId;
	private String nodeId;
	private NodeStatus status;
	private String taskId;

	public ApprovalVo() {
	}

	/**
	 * Arguments come in the order instance, node, status, task; all four are stored unchecked, so
	 * nulls stay null.
	 */
	public ApprovalVo(String instId, String nodeId, NodeStatus status, String taskId) {
		this.instId = instId;
		this.nodeId = nodeId;
		this.status = status;
		this.taskId = taskId;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public NodeStatus getStatus() {
		return status;
	}

	public void setStatus(NodeStatus status) {
		this.status = status;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
