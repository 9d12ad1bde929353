// Stand-in for the platform query-builder component's validation filter (not part of this project).
package com.lc.ibps.components.querybuilder.support.filter;

import java.util.regex.Pattern;

import com.lc.ibps.components.querybuilder.support.builder.SqlBuilder;
import com.lc.ibps.components.querybuilder.support.model.JsonRule;
import com.lc.ibps.components.querybuilder.support.model.enums.EnumBuilderType;

/**
 * 校验规则：字段名只能是标识符（可带表别名），操作符必须受支持。
 */
public class ValidateFilter implements IRuleFilter {

	private static final Pattern FIELD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	@Override
	public void doFilter(JsonRule jsonRule, EnumBuilderType type) throws Exception {
		if (jsonRule.getField() == null || !FIELD.matcher(jsonRule.getField()).matches()) {
			throw new IllegalArgumentException("Illegal field: " + jsonRule.getField());
		}
		if (!SqlBuilder.isSupported(jsonRule.getOperator())) {
			throw new IllegalArgumentException("Unsupported operator: " + jsonRule.getOperator());
		}
	}
}
