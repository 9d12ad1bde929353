/*
 * Lists the multi-instance kinds, none, sequential and parallel, each with a key and a label;
 * toString returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 多实例类型。
 */
public enum MultiInstanceType {
	NO("no", "非多实例"),
	SEQUENTIAL("sequential", "串行"),
	PARALLEL("parallel", "并行");

	private final String key;
	private final String value;

	MultiInstanceType(String key, String value) {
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
	public static MultiInstanceType fromKey(String key) {
		// Case-sensitive key match: fromKey("no") gives the NO constant, while null or an unknown
		// key returns null.
		for (MultiInstanceType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
