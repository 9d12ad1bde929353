/*
 * Lists how a task came to its holder (normal, transferred, agent, added signer) with a key and a
 * label; toString and fromKey convert to and from the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 任务类型。
 */
public enum TaskType {
	NORMAL("normal", "普通任务"),
	DELIVERTO("deliverto", "转办任务"),
	AGENT("agent", "代理任务"),
	ADDSIGN("addsign", "补签任务");

	private final String key;
	private final String value;

	TaskType(String key, String value) {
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
	 * 根据key取得枚举，找不到返回null。
	 */
	public static TaskType fromKey(String key) {
		// Case-sensitive scan; "addsign" matches ADDSIGN, while "addSign" or null returns null.
		for (TaskType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
