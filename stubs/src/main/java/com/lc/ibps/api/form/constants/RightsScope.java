// Stand-in for the platform form module's rights scopes (not part of this project).
package com.lc.ibps.api.form.constants;

/**
 * 表单权限的范围（来源）。
 */
public enum RightsScope {

	FORM("form", "表单"),
	FLOW("flow", "流程"),
	NODE("node", "节点"),
	INST("inst", "实例");

	private final String key;
	private final String label;

	RightsScope(String key, String label) {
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
