// Stand-in for the platform API's data status constants (not part of this project).
package com.lc.ibps.api.base.constants;

/**
 * 数据状态。
 */
public enum DataStatus {

	DEFAULT("default", "默认"),
	ACTUAL("actual", "正式"),
	TEST("test", "测试");

	private final String value;
	private final String label;

	DataStatus(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

}
