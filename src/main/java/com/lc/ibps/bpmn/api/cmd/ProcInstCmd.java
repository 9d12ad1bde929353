package com.lc.ibps.bpmn.api.cmd;

/**
 * 启动流程命令。流程定义由 procDefId、flowKey、bpmnDefId 任一指定。
 */
public interface ProcInstCmd extends ActionCmd {

	/** 流程定义ID（BPM） */
	String getProcDefId();

	/** 流程定义 key */
	String getFlowKey();

	/** 引擎定义ID */
	String getBpmnDefId();

	/** 实例标题（为空时按标题规则生成） */
	String getSubject();
}
