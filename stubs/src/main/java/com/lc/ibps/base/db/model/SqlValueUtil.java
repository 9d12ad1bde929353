// Stand-in for the platform framework's SQL literal helper used by the query filter (not part of this project).
package com.lc.ibps.base.db.model;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 把值写成安全的 SQL 字面量，检查列名。
 */
public final class SqlValueUtil {

	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	private SqlValueUtil() {
	}

	/** 列名只能是字母、数字、下划线（可带一个表别名）。 */
	public static String column(String field) {
		String f = field == null ? "" : field.trim();
		if (!COLUMN.matcher(f).matches()) {
			throw new IllegalArgumentException("Illegal column name in query filter: " + field);
		}
		return f;
	}

	/** 单个值的字面量：数字、布尔原样，日期按 yyyy-MM-dd HH:mm:ss，其余加单引号并转义。 */
	public static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
		}
		return quote(value.toString());
	}

	public static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	/** 列表/数组/逗号串转为集合。 */
	public static Collection<?> toCollection(Object value) {
		if (value == null) {
			return java.util.Collections.emptyList();
		}
		if (value instanceof Collection) {
			return (Collection<?>) value;
		}
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value instanceof String) {
			return Arrays.asList(((String) value).split(","));
		}
		return java.util.Collections.singletonList(value);
	}

}
