/*
 * A read-only view of a stored process instance. It ties a business key and a data mode to both
 * its definition and the engine's own instance ID, and a root instance carries "0" as its parent
 * ID.
 */
package com.lc.ibps.bpmn.api.model.inst;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程实例（BPM_INST）。
 */
public interface IBpmProcInst extends Serializable {

	/** 未禁止 */
	Integer FORBIDDEN_NO = 0;
	/** 禁止 */
	Integer FORBIDDEN_YES = 1;

	String getId();

	String getSubject();

	String getProcDefId();

	String getProcDefKey();

	String getProcDefName();

	String getBpmnDefId();

	/** 引擎（Activiti）实例ID */
	String getBpmnInstId();

	String getBizKey();

	/** 业务数据保存模式：instance 或 table */
	String getDataMode();

	/** 状态：ProcInstStatus 的 key */
	String getStatus();

	/** 父实例ID，根实例为 "0" */
	String getParentInstId();

	String getCreateBy();

	Date getCreateTime();
}
