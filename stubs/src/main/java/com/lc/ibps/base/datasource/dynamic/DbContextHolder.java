// Stand-in for the platform's dynamic datasource holder (not part of this project).
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程选用的数据源别名。本服务只有一个数据源，别名只记录、不切换。
 */
public class DbContextHolder {

	private static final ThreadLocal<String> ALIAS = new ThreadLocal<String>();
	private static final ThreadLocal<String> DB_TYPE = new ThreadLocal<String>();

	private DbContextHolder() {
	}

	public static void setDataSource(String alias, String dbType) {
		if (alias == null) {
			ALIAS.remove();
		} else {
			ALIAS.set(alias);
		}
		if (dbType == null) {
			DB_TYPE.remove();
		} else {
			DB_TYPE.set(dbType);
		}
	}

	public static String getDataSource() {
		return ALIAS.get();
	}

	public static String getDbType() {
		return DB_TYPE.get();
	}

	public static void clearDataSource() {
		ALIAS.remove();
		DB_TYPE.remove();
	}

}
