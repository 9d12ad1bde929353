// Stand-in for the platform's template-string formatter (base.core; not part of this project).
package com.lc.ibps.base.core.util.string;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串模板替换。
 */
public final class StringFormater {

	private StringFormater() {
	}

	/**
	 * 用 map 中的值替换模板里与 regex 匹配的占位符（第 1 组为键，如 "\\$\\{(.*?)\\}"）；没有值时替换为空串。
	 */
	public static String replaceByMapObject(String template, Map<String, ?> map, String regex) {
		if (template == null || regex == null) {
			return template;
		}
		Matcher matcher = Pattern.compile(regex).matcher(template);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.groupCount() >= 1 ? matcher.group(1) : matcher.group();
			Object value = map == null || key == null ? null : map.get(key.trim());
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
