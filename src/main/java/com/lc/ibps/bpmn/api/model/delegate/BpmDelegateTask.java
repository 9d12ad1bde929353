/*
 * A view of an engine task that adds identity, node, timing and multi-instance data to the
 * variable access of BpmVariable. Every ID it returns is an engine ID. The supper methods reach a
 * calling process only when the task runs inside an external sub-process.
 */
package com.lc.ibps.bpmn.api.model.delegate;

import java.util.Date;

import com.lc.ibps.bpmn.api.constant.MultiInstanceType;

/**
 * 引擎任务（DelegateTask）的包装。ID、实例ID、定义ID均为引擎的ID。
 */
public interface BpmDelegateTask extends BpmVariable {

	/** 引擎任务ID */
	String getId();

	String getName();

	/** 节点ID */
	String getTaskDefinitionKey();

	/** 引擎执行ID */
	String getExecutionId();

	/** 引擎实例ID */
	String getProcessInstanceId();

	/** 引擎定义ID */
	String getBpmnDefId();

	Date getCreateTime();

	/** 外部子流程时父流程的执行ID，否则为null */
	String getSupperExecutionId();

	/** 从父流程执行取变量，没有父流程返回null */
	Object getSupperVariable(String name);

	/** 节点的多实例类型 */
	MultiInstanceType multiInstanceType();
}
