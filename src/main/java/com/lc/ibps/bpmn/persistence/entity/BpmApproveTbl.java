/*
 * Holds one approval record mapped to the listed columns. It records which process definition,
 * instance and task it belongs to, the status and opinion text, who audited it, when it finished
 * and how long it took. Every field is a plain property with an unchecked setter; the String key
 * and the audit columns come from AbstractPo.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：审批意见 BPM_TASK_APPROVE 表对象
 * 表：IBPS_BPM_APPROVE
 * 列：PROC_DEF_ID_, SUP_INST_ID_, PROC_INST_ID_, TASK_ID_, TASK_KEY_, TASK_NAME_, STATUS_, OPINION_, AUDITOR_, COMPLETE_TIME_, DUR_MS_, INTERPOSE_, QUALFIEDS_, BATCH_, SIGNATURE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmApproveTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String procDefId;
	/**
	 * supInstId and procInstId are separate columns; nothing in this class relates one to the
	 * other.
	 */
	protected String supInstId;
	protected String procInstId;
	protected String taskId;
	protected String taskKey;
	protected String taskName;
	protected String status;
	protected String opinion;
	protected String auditor;
	/**
	 * The getter returns the stored Date instance itself, not a copy.
	 */
	protected Date completeTime;
	/**
	 * Boxed Long that is null until set, and unboxing an unset value throws NullPointerException.
	 * Nothing here computes it from completeTime.
	 */
	protected Long durMs;
	/**
	 * Boxed Short that is null until set. Comparing two Short values with == compares references,
	 * so use equals or shortValue().
	 */
	protected Short interpose;
	/**
	 * qualfieds is stored as one raw String, spelled as in the QUALFIEDS_ column; nothing here
	 * parses it.
	 */
	protected String qualfieds;
	protected String batch;
	protected String signature;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getSupInstId() {
		return supInstId;
	}

	public void setSupInstId(String supInstId) {
		this.supInstId = supInstId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public Long getDurMs() {
		return durMs;
	}

	public void setDurMs(Long durMs) {
		this.durMs = durMs;
	}

	public Short getInterpose() {
		return interpose;
	}

	public void setInterpose(Short interpose) {
		this.interpose = interpose;
	}

	public String getQualfieds() {
		return qualfieds;
	}

	public void setQualfieds(String qualfieds) {
		this.qualfieds = qualfieds;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
