/*
 * Carries the opinion settings for one area of a process form: a display name, the nodes it
 * covers, a hide flag, and the approval records loaded for it.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;

/**
 * 流程表单意见配置。
 */
public class ProcFormOpinion implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 意见名称 */
	private String name;
	/** 节点ID列表（JSON 数组） */
	private String nodeId;
	/** 是否隐藏流程意见 */
	private Boolean bpmOpinionHide;
	/** 节点意见 */
	private List<IBpmTaskApproval> nodeOpinionList;

	public ProcFormOpinion() {
	}

	/**
	 * Fills only the three configuration fields; nodeOpinionList stays null until
	 * setNodeOpinionList is called.
	 */
	public ProcFormOpinion(String name, String nodeId, Boolean bpmOpinionHide) {
		this.name = name;
		this.nodeId = nodeId;
		this.bpmOpinionHide = bpmOpinionHide;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the raw JSON array text, not a parsed list; callers must parse it to get the
	 * individual node IDs.
	 */
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public Boolean getBpmOpinionHide() {
		return bpmOpinionHide;
	}

	public void setBpmOpinionHide(Boolean bpmOpinionHide) {
		this.bpmOpinionHide = bpmOpinionHide;
	}

	public List<IBpmTaskApproval> getNodeOpinionList() {
		return nodeOpinionList;
	}

	public void setNodeOpinionList(List<IBpmTaskApproval> nodeOpinionList) {
		this.nodeOpinionList = nodeOpinionList;
	}

}
