// Stand-in for the platform's map helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.util.Map;

import cn.hutool.core.convert.Convert;

/**
 * Map 取值工具。
 */
public final class MapUtil {

	private MapUtil() {
	}

	public static Object get(Map<?, ?> map, String key) {
		return map == null ? null : map.get(key);
	}

	/**
	 * 取值并转换为 cls 类型（cls 为 null 时不转换）；值为 null 或无法转换时返回默认值。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Map<?, ?> map, String key, Class<T> cls, Object defaultValue) {
		Object value = get(map, key);
		if (value == null) {
			return (T) defaultValue;
		}
		if (cls == null || cls.isInstance(value)) {
			return (T) value;
		}
		T converted = Convert.convertQuietly(cls, value, null);
		return converted == null ? (T) defaultValue : converted;
	}

	public static String getString(Map<?, ?> map, String key) {
		Object value = get(map, key);
		return value == null ? null : value.toString();
	}

	public static Boolean getBoolean(Map<?, ?> map, String key) {
		Object value = get(map, key);
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return Convert.toBool(value, null);
	}

	public static Integer getInteger(Map<?, ?> map, String key) {
		return Convert.toInt(get(map, key), null);
	}
}
