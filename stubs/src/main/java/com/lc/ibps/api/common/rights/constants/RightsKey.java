// Stand-in for the platform common module's rights keys (not part of this project).
package com.lc.ibps.api.common.rights.constants;

/**
 * 权限定义的业务键（rights_key）。
 */
public enum RightsKey {

	BPM_AUTH("bpmAuth", "流程授权");

	private final String key;
	private final String label;

	RightsKey(String key, String label) {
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
