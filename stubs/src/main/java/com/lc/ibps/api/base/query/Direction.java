// Stand-in for the platform API's sort direction enum (not part of this project).
package com.lc.ibps.api.base.query;

/**
 * 排序方向。
 */
public enum Direction {

	ASC, DESC;

	public static Direction fromString(String value) {
		return "DESC".equalsIgnoreCase(value == null ? null : value.trim()) ? DESC : ASC;
	}

}
