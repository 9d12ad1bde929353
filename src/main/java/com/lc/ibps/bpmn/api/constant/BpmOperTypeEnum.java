/*
 * Lists process operation types, each with a key and a Chinese label; toString returns the key,
 * and fromKey maps a key back to its constant.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程操作类型（操作日志、动作名）。
 */
public enum BpmOperTypeEnum {
	AGREE("agree", "同意"),
	OPPOSE("oppose", "反对"),
	ABANDON("abandon", "弃权"),
	REJECT("reject", "驳回"),
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	REVOKE("revoke", "撤回"),
	RECOVER("recover", "恢复"),
	SUSPEND("suspend", "挂起"),
	LOCK("lock", "锁定"),
	UNLOCK("unlock", "解锁"),
	ADD_SIGN("addSign", "补签"),
	/**
	 * The key differs from the constant name: fromKey("shift") returns SHFIT.
	 */
	SHFIT("shift", "转办"),
	/**
	 * Found by the key endProcess, not by anything resembling the constant name.
	 */
	MANUAL_END("endProcess", "人工终止"),
	DROP_INST("dropInst", "删除实例"),
	FLOW_HISTORY("flowHistory", "查看审批历史"),
	SAVE_DRAFT("saveDraft", "保存草稿");

	private final String key;
	private final String value;

	BpmOperTypeEnum(String key, String value) {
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
	public static BpmOperTypeEnum fromKey(String key) {
		// Exact, case-sensitive match; null or unknown keys return null.
		for (BpmOperTypeEnum item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
