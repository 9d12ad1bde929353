/*
 * Read view of one approval record for a task: who approved, the opinion and status, the
 * timestamps, and the users who were entitled to approve. Eligibility is available both as a JSON
 * string and as a parsed list of executors, and each form has its own setter.
 */
package com.lc.ibps.bpmn.api.model.task;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;

/**
 * 任务审批意见（BPM_APPROVE）。
 */
public interface IBpmTaskApproval extends Serializable {

	String getId();

	String getProcDefId();

	String getProcInstId();

	/** 父（上级）实例ID */
	String getSupInstId();

	String getTaskId();

	/** 节点ID */
	String getTaskKey();

	String getTaskName();

	/** 审批人 */
	String getAuditor();

	String getAuditorName();

	String getOpinion();

	/** NodeStatus 的 key */
	String getStatus();

	Date getCreateTime();

	Date getCompleteTime();

	/** 有资格审批的人员（JSON 数组字符串） */
	String getQualfieds();

	void setQualfieds(String qualfieds);

	List<QualifiedExecutor> getQualifiedExecutor();

	void setQualifiedExecutor(List<QualifiedExecutor> qualifiedExecutor);
}
