// Stand-in for the platform common module's rights (party) types (not part of this project).
package com.lc.ibps.api.common.rights.constants;

/**
 * 授权对象类型。
 */
public enum RightsType {

	ALL("all", "所有人"),
	EMPLOYEE("employee", "用户"),
	ORG("org", "组织"),
	POSITION("position", "岗位"),
	ROLE("role", "角色"),
	GROUP("group", "用户组"),
	ORG_MANAGER("orgManager", "组织负责人"),
	NONE("none", "无");

	private final String key;
	private final String label;

	RightsType(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * 按键查找（不区分大小写）；未知的键返回 {@link #NONE}。
	 */
	public static RightsType fromKey(String key) {
		for (RightsType type : values()) {
			if (type.key.equalsIgnoreCase(key)) {
				return type;
			}
		}
		return NONE;
	}
}
