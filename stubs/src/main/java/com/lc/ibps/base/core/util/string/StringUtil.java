// Stand-in for the platform's string helper (base.core; not part of this project).
package com.lc.ibps.base.core.util.string;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 字符串工具。
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * 依次拼接各参数，null 记为空串。
	 */
	public static String build(Object... parts) {
		if (parts == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(CharSequence s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence s) {
		return !isBlank(s);
	}

	/**
	 * 按分隔符拆分，去掉各段首尾空白并略去空段；null 返回 null，空白返回空数组。
	 */
	public static String[] split(String s, String separator) {
		if (s == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		if (separator == null || separator.isEmpty()) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		} else {
			int start = 0;
			while (start <= s.length()) {
				int idx = s.indexOf(separator, start);
				String part = idx < 0 ? s.substring(start) : s.substring(start, idx);
				if (!part.trim().isEmpty()) {
					list.add(part.trim());
				}
				if (idx < 0) {
					break;
				}
				start = idx + separator.length();
			}
		}
		return list.toArray(new String[0]);
	}

	public static String join(Collection<?> items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0 && separator != null) {
				sb.append(separator);
			}
			sb.append(item == null ? "" : item);
		}
		return sb.toString();
	}

	public static String join(Object[] items, String separator) {
		if (items == null) {
			return null;
		}
		List<Object> list = new ArrayList<Object>();
		for (Object item : items) {
			list.add(item);
		}
		return join(list, separator);
	}

	/**
	 * 最后一个分隔符之后的部分；没有分隔符时返回空串。
	 */
	public static String substringAfterLast(String s, String separator) {
		if (isEmpty(s)) {
			return s;
		}
		if (isEmpty(separator)) {
			return "";
		}
		int idx = s.lastIndexOf(separator);
		if (idx < 0 || idx == s.length() - separator.length()) {
			return "";
		}
		return s.substring(idx + separator.length());
	}
}
