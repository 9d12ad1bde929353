// Stand-in for the platform's assertion helper (base.core; not part of this project).
package com.lc.ibps.base.core.exception;

/**
 * 断言：不满足时抛出带状态码的 {@link BaseException}。
 */
public final class Assert {

	private Assert() {
	}

	public static void notNull(Object object, String message, Integer state) {
		if (object == null) {
			throw new BaseException(state, message);
		}
	}

	public static void notNull(Object object, String message) {
		notNull(object, message, null);
	}

	public static void isTrue(boolean expression, String message, Integer state) {
		if (!expression) {
			throw new BaseException(state, message);
		}
	}
}
