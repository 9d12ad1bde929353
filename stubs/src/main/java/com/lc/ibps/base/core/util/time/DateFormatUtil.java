// Stand-in for the platform's date formatter (base.core; not part of this project).
package com.lc.ibps.base.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化。
 */
public final class DateFormatUtil {

	private DateFormatUtil() {
	}

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss；null 返回空串。
	 */
	public static String formatDateTime(Date date) {
		return format(date, DateUtil.DEFAULT_PATTERN);
	}

	public static String formatDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
