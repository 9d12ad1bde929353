// Stand-in for the platform's date helper (base.core; not part of this project).
package com.lc.ibps.base.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。
 */
public final class DateUtil {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss。
	 */
	public static String getCurrentTime() {
		return getCurrentTime(DEFAULT_PATTERN);
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(new Date());
	}
}
