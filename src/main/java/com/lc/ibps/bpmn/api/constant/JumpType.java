/*
 * Lists the three jump types, common, select and free, each with a key and a label; toString
 * returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 跳转方式。
 */
public enum JumpType {
	COMMON("common", "正常跳转"),
	SELECT("select", "选择路径跳转"),
	FREE("free", "自由跳转");

	private final String key;
	private final String value;

	JumpType(String key, String value) {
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
	public static JumpType fromKey(String key) {
		// Case-sensitive key match; fromKey("Free") returns null, and only "free" gives FREE.
		for (JumpType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
