/*
 * Names the template variables used in user-data handover log messages, each with a key and a
 * label. toString returns the key, so concatenating TASK_ID into a string gives taskId and
 * ASSIGNEE_SHIFT gives assigneeShift.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 用户数据移交日志模板变量。
 */
public enum BpmUserDataHandoverVars {
	TYPE_NAME("typeName", "移交类型"),
	AGENT_TITLE("agentTitle", "代理标题"),
	TASK_ID("taskId", "任务ID"),
	TASK_SUBJECT("taskSubject", "任务标题"),
	INST_ID("instId", "实例ID"),
	INST_SUBJECT("instSubject", "实例标题"),
	NODE_NAME("nodeName", "节点名称"),
	ASSIGNEE_SHIFT("assigneeShift", "代理/转办"),
	HANDOVER_ID("handoverId", "移交人ID"),
	HANDOVER_NAME("handoverName", "移交人"),
	RECIPIENT_ID("recipientId", "接收人ID"),
	RECIPIENT_NAME("recipientName", "接收人");

	private final String key;
	private final String value;

	BpmUserDataHandoverVars(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key;
	}
}
