/*
 * Lists the two ways a countersign threshold can be counted, by vote count or by percentage;
 * toString and fromKey convert to and from the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 会签投票类型。
 */
public enum VoteType {
	AMOUNT("amount", "票数"),
	PERCENT("percent", "百分比");

	private final String key;
	private final String value;

	VoteType(String key, String value) {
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
	public static VoteType fromKey(String key) {
		// Only "amount" and "percent" match exactly; any other string, or null, gives null.
		for (VoteType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
