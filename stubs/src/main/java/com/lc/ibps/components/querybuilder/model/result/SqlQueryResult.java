// Stand-in for the platform query-builder component's SQL result (not part of this project).
package com.lc.ibps.components.querybuilder.model.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 构建结果：带 ? 占位符的WHERE片段和按序的参数。
 */
public class SqlQueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String queryJson;
	private final String query;
	private final List<Object> params;

	public SqlQueryResult(String queryJson, String query, List<Object> params) {
		this.queryJson = queryJson;
		this.query = query;
		this.params = params == null ? new ArrayList<Object>() : params;
	}

	public String getQuery() {
		return query;
	}

	/**
	 * @param removeOutsideBrackets 是否去掉最外层括号
	 */
	public String getQuery(boolean removeOutsideBrackets) {
		if (removeOutsideBrackets && query.startsWith("(") && query.endsWith(")") && outerBracketsMatch(query)) {
			return query.substring(1, query.length() - 1);
		}
		return query;
	}

	public List<Object> getParams() {
		return params;
	}

	public String getQueryJson() {
		return queryJson;
	}

	private static boolean outerBracketsMatch(String sql) {
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
				if (depth == 0 && i < sql.length() - 1) {
					return false;
				}
			}
		}
		return depth == 0;
	}

	@Override
	public String toString() {
		return query + " " + params;
	}
}
