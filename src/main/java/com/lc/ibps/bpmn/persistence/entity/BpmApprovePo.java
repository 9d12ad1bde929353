/*
 * Adds display and tracking fields to the BPM_TASK_APPROVE row and implements IBpmTaskApproval.
 * The extra fields are not table columns. approveIds is the only one with behaviour: a list of
 * distinct ids grown through addApproveId.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：审批意见 BPM_TASK_APPROVE 实体对象
 * </pre>
 */
public class BpmApprovePo extends BpmApproveTbl implements IBpmTaskApproval {

	private static final long serialVersionUID = 1L;

	private String auditorName;
	private String statusName;
	private List<QualifiedExecutor> qualifiedExecutor;
	/**
	 * Starts as an empty list, but setApproveIds can replace it with null or with a list shared
	 * with the caller.
	 */
	private List<String> approveIds = new ArrayList<>();
	private boolean callSub;
	/**
	 * Boxed Integer that is null until set; unboxing it to int while unset throws
	 * NullPointerException.
	 */
	private Integer actionTypeTimes;
	private String nodeColor;
	private String userImg;

	public BpmApprovePo() {
		super();
	}

	public String getAuditorName() {
		return auditorName;
	}

	public void setAuditorName(String auditorName) {
		this.auditorName = auditorName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public List<QualifiedExecutor> getQualifiedExecutor() {
		return qualifiedExecutor;
	}

	public void setQualifiedExecutor(List<QualifiedExecutor> qualifiedExecutor) {
		this.qualifiedExecutor = qualifiedExecutor;
	}

	public List<String> getApproveIds() {
		return approveIds;
	}

	public void setApproveIds(List<String> approveIds) {
		this.approveIds = approveIds;
	}

	public boolean isCallSub() {
		return callSub;
	}

	public void setCallSub(boolean callSub) {
		this.callSub = callSub;
	}

	public Integer getActionTypeTimes() {
		return actionTypeTimes;
	}

	public void setActionTypeTimes(Integer actionTypeTimes) {
		this.actionTypeTimes = actionTypeTimes;
	}

	public String getNodeColor() {
		return nodeColor;
	}

	public void setNodeColor(String nodeColor) {
		this.nodeColor = nodeColor;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	/**
	 * Recreates the list if a setter left it null, then appends an id only if it is not already
	 * present. This keeps the ids in first-seen order.
	 */
	public void addApproveId(String approveId) {
		if (this.approveIds == null) {
			this.approveIds = new ArrayList<String>();
		}
		// contains is a linear scan, so each call costs O(n). Adding "a" to [a, b] leaves the list
		// unchanged; adding "c" gives [a, b, c].
		if (!this.approveIds.contains(approveId)) {
			this.approveIds.add(approveId);
		}
	}
}
