package com.lc.ibps.bpmn.api.model.delegate;

import com.lc.ibps.bpmn.api.constant.MultiInstanceType;

/**
 * 引擎执行（DelegateExecution）的包装。ID均为引擎的ID。
 */
public interface BpmDelegateExecution extends BpmVariable {

	/** 执行ID */
	String getId();

	/** 引擎实例ID */
	String getBpmnInstId();

	/** 引擎定义ID */
	String getBpmnDefId();

	/** 当前节点ID */
	String getNodeId();

	/** 当前节点名称 */
	String getNodeName();

	/** 外部子流程时父流程的执行ID，否则为null */
	String getSupperExecutionId();

	/** 从父流程执行取变量，没有父流程返回null */
	Object getSupperVariable(String name);

	/** 当前节点的多实例类型 */
	MultiInstanceType multiInstanceType();
}
