// Stand-in for the platform's per-thread property holder (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程级属性表（如一次请求内缓存的消息模板）。
 */
public final class ThreadContextUtil {

	private static final ThreadLocal<Map<String, Object>> PROPERTIES = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	private ThreadContextUtil() {
	}

	public static void addProperty(String key, Object value) {
		PROPERTIES.get().put(key, value);
	}

	public static Object getProperty(String key) {
		return PROPERTIES.get().get(key);
	}

	public static Object removeProperty(String key) {
		return PROPERTIES.get().remove(key);
	}

	public static void clear() {
		PROPERTIES.remove();
	}
}
