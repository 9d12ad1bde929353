// Stand-in for the platform form module's system variable keys (not part of this project).
package com.lc.ibps.form.form.constants;

/**
 * 表单/流程可用的系统变量。
 */
public enum SystemVariable {

	CURRENT_USERID("currentUserId", "当前用户ID"),
	CURRENT_USERNAME("currentUserName", "当前用户名"),
	CURRENT_USER_MAIN_POSITION("currentUserMainPosition", "当前用户主岗位"),
	CURRENT_USER_POSITION("currentUserPosition", "当前用户岗位"),
	CURRENT_USER_ROLE("currentUserRole", "当前用户角色"),
	CURRENT_USER_ORG("currentUserOrg", "当前用户组织"),
	CURRENT_USER_PHONE("currentUserPhone", "当前用户电话"),
	CURRENT_USER_MAIL("currentUserMail", "当前用户邮箱"),
	CURRENT_USER_WECHAT("currentUserWechat", "当前用户微信"),
	CURRENT_DATE("currentDate", "当前日期"),
	CURRENT_DATETIME("currentDatetime", "当前日期时间"),
	CURRENT_TIME("currentTime", "当前时间");

	private final String key;
	private final String label;

	SystemVariable(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String key() {
		return key;
	}

	public String label() {
		return label;
	}
}
