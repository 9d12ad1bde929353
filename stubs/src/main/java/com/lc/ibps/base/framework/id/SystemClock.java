// Stand-in for the platform framework's clock utility (not part of this project).
package com.lc.ibps.base.framework.id;

/**
 * 系统时钟。
 */
public class SystemClock {

	private SystemClock() {
	}

	/** 当前毫秒数。 */
	public static long now() {
		return System.currentTimeMillis();
	}

	/** 两个毫秒数之差，单位秒。 */
	public static double diff(long begin, long end) {
		return (end - begin) / 1000.0d;
	}

}
