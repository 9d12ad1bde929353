/*
 * Lists the countersign privilege modes, each with a key and a display label; toString returns the
 * key and fromKey maps a key back to its constant.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 会签特权模式。
 */
public enum PrivilegeMode {
	ALL("all", "所有特权"),
	DIRECT("direct", "直接处理"),
	ONETICKET("oneticket", "一票制"),
	ALLOW_ADD_SIGN("allowAddSign", "允许补签");

	private final String key;
	private final String value;

	PrivilegeMode(String key, String value) {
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
	public static PrivilegeMode fromKey(String key) {
		// Exact, case-sensitive match: "allowaddsign" finds nothing while "allowAddSign" gives
		// ALLOW_ADD_SIGN; a null key returns null.
		for (PrivilegeMode item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
