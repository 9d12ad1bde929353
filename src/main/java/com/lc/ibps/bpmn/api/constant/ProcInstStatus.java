/*
 * Lists the process instance states, each with a stored key and a display label; toString returns
 * the key and fromKey restores the constant from it.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程实例状态。
 */
public enum ProcInstStatus {
	STATUS_DRAFT("draft", "草稿"),
	STATUS_RUNNING("running", "运行中"),
	STATUS_END("end", "结束"),
	STATUS_MANUAL_END("manualend", "人工结束"),
	STATUS_SUSPEND("suspend", "挂起");

	private final String key;
	private final String value;

	ProcInstStatus(String key, String value) {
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
	public static ProcInstStatus fromKey(String key) {
		// Case-sensitive: "manualend" gives STATUS_MANUAL_END but "manualEnd" or null gives null,
		// so callers must handle the null result.
		for (ProcInstStatus item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
