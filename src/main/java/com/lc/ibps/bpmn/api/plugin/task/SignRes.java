/*
 * Outcome of evaluating a countersign: whether it is finished, the resulting node status, and the
 * batch it belongs to.
 */
package com.lc.ibps.bpmn.api.plugin.task;

import java.io.Serializable;

import com.lc.ibps.bpmn.api.constant.NodeStatus;

/**
 * 会签结果：是否完成、结果状态及会签批次。
 *
 */
public class SignRes implements Serializable {

	private static final long serialVersionUID = -3925476237464327129L;

	/**
	 * 会签是否完成
	 */
	private boolean complete = false;
	/**
	 * 结果状态（如 AGREE_SIGN_PASS_CANCEL、OPPOSE_SIGN_NOPASS_CANCEL）
	 */
	private NodeStatus nodeStatus;
	/**
	 * 会签批次
	 */
	private String batch;

	/**
	 * Defaults to not complete, with a null status and a null batch.
	 */
	public SignRes() {
	}

	/**
	 * Leaves batch null; it is set separately through setBatch.
	 */
	public SignRes(boolean complete, NodeStatus nodeStatus) {
		this.complete = complete;
		this.nodeStatus = nodeStatus;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public NodeStatus getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(NodeStatus nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

}
