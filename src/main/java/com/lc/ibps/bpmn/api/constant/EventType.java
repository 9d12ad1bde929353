/*
 * Lists the process event types (start, end, task create and task complete), each with a key and a
 * label; toString returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程事件类型。
 */
public enum EventType {
	START_EVENT("startEvent", "开始事件"),
	END_EVENT("endEvent", "结束事件"),
	TASK_CREATE_EVENT("taskCreateEvent", "任务创建事件"),
	TASK_COMPLETE_EVENT("taskCompleteEvent", "任务完成事件");

	private final String key;
	private final String value;

	EventType(String key, String value) {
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
	public static EventType fromKey(String key) {
		// Exact match on the camel-case key: fromKey("taskCreateEvent") gives TASK_CREATE_EVENT,
		// while fromKey("TASK_CREATE_EVENT") gives null.
		for (EventType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
