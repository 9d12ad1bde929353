/*
 * The kinds of form a flow or node can use, each with a text value that toString also returns.
 */
package com.lc.ibps.bpmn.api.model.form;

/**
 * 表单类型。
 */
public enum FormCategory {
	/** 在线（内部）表单 */
	INNER("inner"),
	/** URL 表单（iframe） */
	FRAME("frame"),
	/** URL 加载表单 */
	URL_LOAD("urlLoad"),
	/** 无表单 */
	NONE("none");

	private final String value;

	FormCategory(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * 根据值（不区分大小写）或枚举名取得表单类型，找不到返回null。
	 */
	public static FormCategory get(String value) {
		if (value == null) {
			return null;
		}
		for (FormCategory c : values()) {
			// The match ignores case against both the value and the constant name, so "urlLoad",
			// "urlload" and "URL_LOAD" all give URL_LOAD; input that matches neither gives null.
			if (c.value.equalsIgnoreCase(value) || c.name().equalsIgnoreCase(value)) {
				return c;
			}
		}
		return null;
	}

	public static FormCategory fromValue(String value) {
		// Only delegates, so it behaves exactly like get.
		return get(value);
	}
}
