/*
 * Lists the possible countersign vote outcomes, including "no" for a voter who has not voted;
 * toString returns the key and fromKey maps it back.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 会签投票结果。
 */
public enum VoteResult {
	AGREE("agree", "同意"),
	OPPOSE("oppose", "反对"),
	ABANDON("abandon", "弃权"),
	NO("no", "未投票");

	private final String key;
	private final String value;

	VoteResult(String key, String value) {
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
	public static VoteResult fromKey(String key) {
		// Case-sensitive match; an unknown or null key gives null, which is distinct from the NO
		// constant.
		for (VoteResult item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
