/*
 * Read view of a process task row. It links the task to the engine's execution, instance and
 * definition IDs, and also to the BPM-level instance and definition IDs. Only the execution ID and
 * type ID can be changed through it.
 */
package com.lc.ibps.bpmn.api.model.task;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

/**
 * 流程任务（BPM_TASK）。ID 与引擎任务ID 相同。
 */
public interface IBpmTask extends Serializable {

	String getId();

	String getTaskId();

	String getName();

	String getSubject();

	/** 节点ID（taskDefinitionKey） */
	String getNodeId();

	/** 引擎执行ID */
	String getExecId();

	void setExecId(String execId);

	/** 引擎实例ID */
	String getBpmnInstId();

	/** 引擎定义ID */
	String getBpmnDefId();

	/** 流程实例ID（BPM） */
	String getProcInstId();

	/** 流程定义ID（BPM） */
	String getProcDefId();

	String getProcDefKey();

	String getTypeId();

	void setTypeId(String typeId);

	Date getCreateTime();

	/** 分配的人员 */
	List<BpmIdentity> getAssignIdentityList();

	/** 跳过结果，不为null */
	SkipRes getSkipResult();
}
