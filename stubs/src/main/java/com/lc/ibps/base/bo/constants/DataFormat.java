// Stand-in for the platform BO module's data-format constants (not part of this project).
package com.lc.ibps.base.bo.constants;

/**
 * 数据格式（导入导出文件的后缀）。
 */
public enum DataFormat {

	XML("xml"),
	JSON("json");

	private final String value;

	DataFormat(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static DataFormat fromValue(String value) {
		for (DataFormat format : values()) {
			if (format.value.equalsIgnoreCase(value)) {
				return format;
			}
		}
		return null;
	}
}
