// Stand-in for the platform common module's employee variable keys (not part of this project).
package com.lc.ibps.common.constant;

/**
 * 员工信息Map的键（通知接收人Map也用这些键；MAIL与MessageType.MAIL的值相同）。
 */
public enum EmployeeVar {

	ID("id", "ID"),
	NAME("name", "姓名"),
	TYPE("type", "类型"),
	MOBILE("mobile", "手机"),
	MAIL("mail", "邮箱"),
	WECHAT("wcAccount", "微信账号"),
	DING_TALK("ddAccount", "钉钉账号");

	private final String key;
	private final String label;

	EmployeeVar(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
}
