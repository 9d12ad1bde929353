// Stand-in for the platform's logging-context helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志上下文（MDC），用于把调用线程的 MDC 带到工作线程。
 */
public final class LogUtil {

	private LogUtil() {
	}

	/**
	 * 当前线程 MDC 的副本（可能为空 Map，不为 null）。
	 */
	public static Map<String, String> getMDC() {
		Map<String, String> map = MDC.getCopyOfContextMap();
		return map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
	}

	/**
	 * 以给定内容替换当前线程的 MDC；null 或空时清空。
	 */
	public static void setMDC(Map<String, String> mdc) {
		if (mdc == null || mdc.isEmpty()) {
			MDC.clear();
		} else {
			MDC.setContextMap(mdc);
		}
	}
}
