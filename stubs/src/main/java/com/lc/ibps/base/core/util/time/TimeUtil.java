// Stand-in for the platform's time arithmetic helper (base.core; not part of this project).
package com.lc.ibps.base.core.util.time;

import java.util.Calendar;

/**
 * 时间计算。
 */
public final class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * 以 baseTime（毫秒）为基准，在 Calendar 字段 field（如 12 = Calendar.MINUTE）上加 amount，返回毫秒。
	 */
	public static long getNextTime(int field, Integer amount, long baseTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(baseTime);
		calendar.add(field, amount == null ? 0 : amount);
		return calendar.getTimeInMillis();
	}
}
