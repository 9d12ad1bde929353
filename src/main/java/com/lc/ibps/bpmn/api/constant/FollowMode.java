/*
 * Lists the two follow-up modes for sign tasks, complete and wait, each with a key and a label;
 * toString returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 会签后续处理模式。
 */
public enum FollowMode {
	COMPLETE("complete", "直接处理"),
	WAIT("wait", "等待所有人投票");

	private final String key;
	private final String value;

	FollowMode(String key, String value) {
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
	public static FollowMode fromKey(String key) {
		// Case-sensitive key match; null or unknown keys return null.
		for (FollowMode item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
