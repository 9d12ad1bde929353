// Stand-in for the platform API's query value-type enum (not part of this project).
package com.lc.ibps.api.base.query;

/**
 * 查询值的类型与对应的 jdbcType。
 */
public enum QueryOperation {

	/** 字符串 */
	S("VARCHAR"),
	/** 整数 */
	I("INTEGER"),
	/** 长整数/数字 */
	L("BIGINT"),
	/** 浮点数 */
	N("NUMERIC"),
	/** 日期时间 */
	D("TIMESTAMP"),
	/** 布尔 */
	B("BOOLEAN");

	private final String jdbcType;

	QueryOperation(String jdbcType) {
		this.jdbcType = jdbcType;
	}

	public String jdbcType() {
		return jdbcType;
	}

}
