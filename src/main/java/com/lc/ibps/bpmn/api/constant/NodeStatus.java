/*
 * Lists the approval statuses a node can show, each with a key and a Chinese label; toString
 * returns the key, and fromKey maps a key back to its constant.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 节点（审批）状态。
 */
public enum NodeStatus {
	PENDING("pending", "待审批"),
	AGREE("agree", "同意"),
	OPPOSE("oppose", "反对"),
	ABANDON("abandon", "弃权"),
	REJECT("reject", "驳回"),
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	START("start", "发起"),
	COMPLETE("complete", "完成"),
	SKIP("skip", "跳过"),
	/**
	 * Several keys are not camel-case forms of the constant name: MANUAL_END uses manualend,
	 * SIGN_PASS uses signpass, SIGN_NO_PASS uses signnotpass, and AUTOTASK uses autoTask.
	 */
	MANUAL_END("manualend", "人工终止"),
	SIGN_PASS("signpass", "会签通过"),
	SIGN_NO_PASS("signnotpass", "会签不通过"),
	AGREE_SIGN_PASS_CANCEL("agreeSignPassCancel", "同意(会签通过取消)"),
	OPPOSE_SIGN_NOPASS_CANCEL("opposeSignNoPassCancel", "反对(会签不通过取消)"),
	CALL_SUB_PROC("callSubProc", "外部子流程"),
	AUTOTASK("autoTask", "自动任务"),
	SHIFT("shift", "转办"),
	UNSHIFT("unshift", "取消转办"),
	REVOKE("revoke", "撤回"),
	RECOVER("recover", "撤销"),
	END_PROCESS("endProcess", "终止流程");

	private final String key;
	private final String value;

	NodeStatus(String key, String value) {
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
	public static NodeStatus fromKey(String key) {
		// Exact, case-sensitive match, so fromKey("signNoPass") returns null while
		// fromKey("signnotpass") returns SIGN_NO_PASS.
		for (NodeStatus item : values()) {
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return null;
	}
}
