/*
 * Names the variables available to user-data handover SQL queries, each with a key and a label.
 * toString yields the key, so concatenating RECIPIENT_ID into a string produces recipientId.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 用户数据移交查询SQL变量。
 */
public enum BpmUserDataHandoverSqlVars {
	HANDOVER_ID("handoverId", "移交人ID"),
	HANDOVER_NAME("handoverName", "移交人"),
	RECIPIENT_ID("recipientId", "接收人ID"),
	RECIPIENT_NAME("recipientName", "接收人");

	private final String key;
	private final String value;

	BpmUserDataHandoverSqlVars(String key, String value) {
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
