/*
 * Lists the types a task action can have, each with a lookup key and a Chinese label; toString
 * returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 任务动作类型（与任务处理器 getActionType 对应）。
 */
public enum ActionType {
	APPROVE("approve", "审批"),
	REJECT("reject", "驳回"),
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	REVOKE("revoke", "撤回"),
	RECOVER("recover", "恢复"),
	DELEGATE("delegate", "转办"),
	CIRCULATE("circulate", "传阅"),
	END_PROCESS("endProcess", "终止流程"),
	ADD_SIGN("addSign", "补签"),
	LOCK("lock", "锁定"),
	SUSPEND("suspend", "挂起"),
	CUSTOM("custom", "自定义");

	private final String key;
	private final String value;

	ActionType(String key, String value) {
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
	public static ActionType fromKey(String key) {
		// Linear, case-sensitive scan over the keys; a null or unknown key returns null. Example:
		// fromKey("rejectToStart") gives REJECT_TO_START, while fromKey("RejectToStart") gives
		// null.
		for (ActionType item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
