// Stand-in for the platform's datasource utility (not part of this project).
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

/**
 * 数据库类型。本服务用 H2 的 MySQL 模式，类型为 mysql。
 */
public class DbUtil {

	public static final String DEFAULT_DB_TYPE = "mysql";

	private DbUtil() {
	}

	public static String getCurDBtype() {
		String type = DbContextHolder.getDbType();
		return type == null ? DEFAULT_DB_TYPE : type;
	}

}
