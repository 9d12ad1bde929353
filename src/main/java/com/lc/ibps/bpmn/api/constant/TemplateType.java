/*
 * Lists the notification template kinds, each with a key and a display label; toString returns the
 * key, and fromKey turns a stored key back into its constant.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 消息模板类型。
 */
public enum TemplateType {
	TASK_CREATE("taskCreate", "任务创建通知"),
	TASK_COMPLETE("taskComplete", "任务完成通知"),
	BPM_ADD_SIGN_TASK("bpmAddSignTask", "补签通知"),
	BPM_CARBON_COPY("bpmCarbonCopy", "抄送通知"),
	BPM_TASK_CIRCULATE("bpmTaskCirculate", "传阅通知"),
	BPM_USER_HANDOVER("bpmUserHandover", "工作交接通知"),
	PROC_END("procEnd", "流程结束通知");

	private final String key;
	private final String value;

	TemplateType(String key, String value) {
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
	public static TemplateType fromKey(String key) {
		// Case-sensitive: "procEnd" gives PROC_END, "procend" gives null, and a null key also
		// gives null.
		for (TemplateType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
