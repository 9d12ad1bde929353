/*
 * Names the variables that can be filled into message templates; each key is the placeholder name
 * stored in a template variable map, as NotifyTaskModel does, and the value is its display label.
 * Unlike the other constant enums, it has no key lookup.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 消息模板变量。
 */
public enum TemplateVar {
	BASE_URL("baseUrl", "系统地址"),
	WECHAT_BASE_URL("wechatBaseUrl", "微信地址"),
	DINGTALK_BASE_URL("dingtalkBaseUrl", "钉钉地址"),
	ACCESS_TOKEN("accessToken", "访问令牌"),
	SYSTEM_ID("systemId", "系统ID"),
	TENANT_ID("tenantId", "租户ID"),
	TASK_ID("taskId", "任务ID"),
	TASK_SUBJECT("taskSubject", "任务标题"),
	INST_ID("instId", "实例ID"),
	INST_SUBJECT("instSubject", "实例标题"),
	INST_STARTER_ID("instStarterId", "发起人ID"),
	INST_STARTER_NAME("instStarterName", "发起人"),
	NODE_NAME("nodeName", "节点名称"),
	CAUSE("cause", "原因"),
	AGENT("agent", "代理人"),
	SENDER("sender", "发送人"),
	/**
	 * RECEIVER and USER_RECIPIENT_NAME share the same label but have different keys ("receiver"
	 * and "recipientName"), so choose by key, not by label.
	 */
	RECEIVER("receiver", "接收人"),
	RECEIVERID("receiverId", "接收人ID"),
	CURRENT_USER("currentUser", "当前用户"),
	USER_HANDOVER_NAME("handoverName", "移交人"),
	USER_RECIPIENT_NAME("recipientName", "接收人"),
	USER_HANDOVER_SCOPE("handoverScope", "移交范围");

	private final String key;
	private final String value;

	TemplateVar(String key, String value) {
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
