// Stand-in for the platform's string validator (base.core; not part of this project).
package com.lc.ibps.base.core.util.string;

/**
 * 字符串校验。
 */
public final class StringValidator {

	private StringValidator() {
	}

	/**
	 * null、空白或 "0"（表示"无"，如顶层实例的父实例 ID）。
	 */
	public static boolean isZeroEmpty(String s) {
		return s == null || s.trim().isEmpty() || "0".equals(s.trim());
	}
}
