// Stand-in for the platform API's query operator enum (not part of this project).
package com.lc.ibps.api.base.query;

/**
 * 查询操作符。
 */
public enum QueryOP {

	EQUAL("EQ", "="),
	NOT_EQUAL("NE", "<>"),
	GREAT("GT", ">"),
	GREAT_EQUAL("GE", ">="),
	LESS("LT", "<"),
	LESS_EQUAL("LE", "<="),
	LIKE("LK", "LIKE"),
	LEFT_LIKE("LFK", "LIKE"),
	RIGHT_LIKE("RHK", "LIKE"),
	IN("IN", "IN"),
	NOT_IN("NI", "NOT IN"),
	IS_NULL("ISNULL", "IS NULL"),
	NOTNULL("NOTNULL", "IS NOT NULL"),
	NOTEMPTY("NOTEMPTY", "<> ''");

	private final String val;
	private final String op;

	QueryOP(String val, String op) {
		this.val = val;
		this.op = op;
	}

	public String value() {
		return val;
	}

	public String op() {
		return op;
	}

	public static QueryOP getByVal(String val) {
		for (QueryOP queryOP : values()) {
			if (queryOP.val.equalsIgnoreCase(val) || queryOP.name().equalsIgnoreCase(val)) {
				return queryOP;
			}
		}
		return null;
	}

}
