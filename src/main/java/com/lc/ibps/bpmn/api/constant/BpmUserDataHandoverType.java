/*
 * Lists the built-in user-data handover types, each with a key and a label; toString returns the
 * key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 用户数据移交（内置）类型。
 */
public enum BpmUserDataHandoverType {
	ALL("all", "全部"),
	PENDING("pending", "待办事项"),
	HANDLED_TASK("handledTask", "已办事项"),
	HANDLED("handled", "办结事项"),
	END("end", "我的请求(已结束)"),
	ASSIGNEE("assignee", "代理事项"),
	SHIFT("shift", "转办事项"),
	CHANGE("change", "转办代理记录"),
	AGENT("agent", "代理设置");

	private final String key;
	private final String value;

	BpmUserDataHandoverType(String key, String value) {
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
	 * 是否内置类型（不区分大小写）。
	 */
	public static boolean contains(String key) {
		// Null is never built in. Matching ignores case, unlike the exact fromKey lookups in the
		// other enums. For example, contains("HANDLEDTASK") is true, while
		// contains("handled_task") is false.
		if (key == null) {
			return false;
		}
		for (BpmUserDataHandoverType type : values()) {
			if (type.getKey().equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}
}
