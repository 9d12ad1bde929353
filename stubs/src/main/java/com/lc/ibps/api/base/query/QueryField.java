// Stand-in for the platform API's query field interface (not part of this project).
package com.lc.ibps.api.base.query;

/**
 * 一个列条件：列名、操作符、值。
 */
public interface QueryField extends WhereClause {

	String getField();

	QueryOP getCompare();

	Object getValue();

}
