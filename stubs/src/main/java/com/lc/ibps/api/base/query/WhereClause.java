// Stand-in for the platform API's query where-clause interface (not part of this project).
package com.lc.ibps.api.base.query;

import java.io.Serializable;

/**
 * 一个查询条件片段，能生成自己的 SQL（值已内联并转义）。
 */
public interface WhereClause extends Serializable {

	/**
	 * @return SQL 片段；没有条件时返回 null 或空串
	 */
	String getSql();

}
