/*
 * Lists the node script kinds (start, end, create, complete), each with a key and a label;
 * toString returns the key and fromKey looks it up.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 节点脚本类型。
 */
public enum ScriptType {
	START("start", "开始脚本"),
	END("end", "结束脚本"),
	CREATE("create", "创建脚本"),
	COMPLETE("complete", "完成脚本");

	private final String key;
	private final String value;

	ScriptType(String key, String value) {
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
	public static ScriptType fromKey(String key) {
		// Exact match only; an unknown, differently cased or null key returns null rather than
		// throwing.
		for (ScriptType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
