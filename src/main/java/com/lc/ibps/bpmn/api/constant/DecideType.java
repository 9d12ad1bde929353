/*
 * Lists the two sign-task decision results, agree and refuse, each with a key and a label;
 * toString returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 会签决策类型。
 */
public enum DecideType {
	AGREE("agree", "同意"),
	REFUSE("refuse", "反对");

	private final String key;
	private final String value;

	DecideType(String key, String value) {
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
	public static DecideType fromKey(String key) {
		// Exact key match; any other value, null included, returns null.
		for (DecideType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
