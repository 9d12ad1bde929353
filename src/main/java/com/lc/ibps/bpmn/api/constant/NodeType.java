/*
 * Maps each process node kind to a string key and a display label. toString returns the key, so
 * string building emits the key, and get and fromKey turn a stored key back into a constant.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程节点类型。
 */
public enum NodeType {
	START("start", "开始节点"),
	END("end", "结束节点"),
	USERTASK("userTask", "用户任务节点"),
	SIGNTASK("signTask", "会签任务节点"),
	EXCLUSIVEGATEWAY("exclusiveGateway", "分支网关"),
	PARALLELGATEWAY("parallelGateway", "并行网关"),
	INCLUSIVEGATEWAY("inclusiveGateway", "条件网关"),
	SUBSTARTGATEWAY("subStartGateway", "内嵌子流程开始网关"),
	SUBENDGATEWAY("subEndGateway", "内嵌子流程结束网关"),
	SUBPROCESS("subProcess", "内嵌子流程"),
	CALLACTIVITY("callActivity", "外部子流程"),
	SERVICETASK("serviceTask", "服务任务节点"),
	SCRIPTTASK("scriptTask", "脚本任务节点"),
	SENDTASK("sendTask", "消息发送节点"),
	RECEIVETASK("receiveTask", "消息接收节点");

	private final String key;
	private final String value;

	NodeType(String key, String value) {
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

	/**
	 * 根据key（不区分大小写）取得节点类型，找不到返回null。
	 */
	public static NodeType get(String key) {
		// Scans every constant and matches ignoring case, so "USERTASK" and "usertask" both give
		// USERTASK; a null key never matches and yields null.
		for (NodeType type : values()) {
			if (type.getKey().equalsIgnoreCase(key)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Same lookup as get, so it is also case-insensitive, unlike the case-sensitive fromKey of the
	 * other constant enums.
	 */
	public static NodeType fromKey(String key) {
		return get(key);
	}
}
