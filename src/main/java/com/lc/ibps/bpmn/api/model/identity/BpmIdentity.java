/*
 * The identity of a process participant, which is either one user or a group. The type value
 * "employee" means a user, and any other type means a group, which getGroupType then narrows.
 * Name, contact details and account fields are carried as plain strings for notifications and
 * assignment.
 */
package com.lc.ibps.bpmn.api.model.identity;

import java.io.Serializable;

/**
 * 流程人员身份（用户或用户组）。
 * <pre>
 * type：employee 表示用户，其它（如 org、position、role、group）表示组，此时 groupType 为组的类型。
 * </pre>
 */
public interface BpmIdentity extends Serializable {

	/** 用户类型 */
	String TYPE_EMPLOYEE = "employee";

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	/** employee 或组类型 */
	String getType();

	void setType(String type);

	/** 组类型（org、position、role、group 等） */
	String getGroupType();

	void setGroupType(String groupType);

	/** 人员来源（如 employee、org、position），写入待办的指派类型 */
	String getUserTypeSource();

	void setUserTypeSource(String userTypeSource);

	String getMobile();

	void setMobile(String mobile);

	String getEmail();

	void setEmail(String email);

	/** 钉钉账号 */
	String getDdAccount();

	void setDdAccount(String ddAccount);

	/** 企业微信账号 */
	String getWcAccount();

	void setWcAccount(String wcAccount);
}
