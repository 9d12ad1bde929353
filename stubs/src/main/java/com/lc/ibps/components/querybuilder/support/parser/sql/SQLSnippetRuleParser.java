// Stand-in for the platform query-builder component's SQL snippet parser (not part of this project).
package com.lc.ibps.components.querybuilder.support.parser.sql;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL片段变量替换：把 ${name} 或 #{name} 换成变量值（原样文本，单引号会转义）。
 * 值为空时，在引号内换成空串，否则换成 NULL，使语句仍可解析。
 */
public class SQLSnippetRuleParser {

	private static final Pattern VAR_PATTERN = Pattern.compile("[$#]\\{\\s*([A-Za-z0-9_.]+)\\s*\\}");

	public static String formatParams(String sql, Map<String, Object> params) {
		if (sql == null) {
			return null;
		}
		Matcher matcher = VAR_PATTERN.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			if (params == null || !params.containsKey(name)) {
				matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(0)));
				continue;
			}
			Object value = params.get(name);
			String replacement;
			if (value == null) {
				boolean quoted = matcher.start() > 0 && sql.charAt(matcher.start() - 1) == '\'';
				replacement = quoted ? "" : "NULL";
			} else {
				replacement = String.valueOf(value).replace("'", "''");
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
