// Stand-in for the platform org module's party types (not part of this project).
package com.lc.ibps.api.org.constant;

/**
 * 参与者（组织实体）类型。
 */
public enum PartyType {

	EMPLOYEE("employee", "员工"),
	ORG("org", "组织"),
	POSITION("position", "岗位"),
	ROLE("role", "角色"),
	GROUP("group", "用户组");

	private final String value;
	private final String label;

	PartyType(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public static PartyType fromValue(String value) {
		for (PartyType type : values()) {
			if (type.value.equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}
}
