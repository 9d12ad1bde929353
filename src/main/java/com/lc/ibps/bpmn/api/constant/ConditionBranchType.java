/*
 * Lists the two kinds of condition branch, script and rule, each with a key and a label; toString
 * returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 条件分支类型。
 */
public enum ConditionBranchType {
	SCRIPT("script", "脚本"),
	RULE("rule", "规则");

	private final String key;
	private final String value;

	ConditionBranchType(String key, String value) {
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
	public static ConditionBranchType fromKey(String key) {
		// Case-sensitive; null or an unknown key such as Script returns null.
		for (ConditionBranchType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
