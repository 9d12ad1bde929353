// Stand-in for the platform query-builder component's SQL builder (not part of this project); jQuery-QueryBuilder rules to a WHERE fragment.
package com.lc.ibps.components.querybuilder.support.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.components.querybuilder.model.result.SqlQueryResult;
import com.lc.ibps.components.querybuilder.support.filter.IRuleFilter;
import com.lc.ibps.components.querybuilder.support.model.JsonRule;
import com.lc.ibps.components.querybuilder.support.model.enums.EnumBuilderType;

/**
 * 把规则JSON构建为带 ? 占位符的SQL条件。规则先逐条经过滤器（校验、取值转换），再生成SQL。
 */
public class SqlBuilder {

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private static final List<String> OPERATORS = Arrays.asList("equal", "not_equal", "in", "not_in", "less", "less_or_equal", "greater", "greater_or_equal", "between", "not_between",
			"begins_with", "not_begins_with", "contains", "not_contains", "ends_with", "not_ends_with", "is_empty", "is_not_empty", "is_null", "is_not_null");

	private final List<IRuleFilter> filters;

	public SqlBuilder(List<IRuleFilter> filters) {
		this.filters = filters;
	}

	public static boolean isSupported(String operator) {
		return operator != null && OPERATORS.contains(operator);
	}

	/**
	 * @param json 规则JSON
	 * @param expand 扩展参数（此处不用）
	 */
	public SqlQueryResult build(String json, Map<String, Object> expand) throws Exception {
		List<Object> params = new ArrayList<Object>();
		JsonRule root = json == null || json.trim().isEmpty() ? null : MAPPER.readValue(json, JsonRule.class);
		String query = root == null ? "" : build(root, params);
		return new SqlQueryResult(json, query, params);
	}

	private String build(JsonRule rule, List<Object> params) throws Exception {
		if (!rule.isGroup()) {
			if (rule.getField() == null && rule.getOperator() == null) {
				return "";
			}
			for (IRuleFilter filter : filters) {
				filter.doFilter(rule, EnumBuilderType.SQL);
			}
			return buildRule(rule, params);
		}
		String condition = "OR".equalsIgnoreCase(rule.getCondition()) ? " OR " : " AND ";
		StringBuilder sql = new StringBuilder();
		for (JsonRule child : rule.getRules()) {
			String part = build(child, params);
			if (part.isEmpty()) {
				continue;
			}
			if (sql.length() > 0) {
				sql.append(condition);
			}
			sql.append(part);
		}
		if (sql.length() == 0) {
			return "";
		}
		String group = "(" + sql + ")";
		return Boolean.TRUE.equals(rule.getNot()) ? "(NOT " + group + ")" : group;
	}

	private String buildRule(JsonRule rule, List<Object> params) {
		String field = rule.getField();
		Object value = rule.getValue();
		switch (rule.getOperator()) {
		case "equal":
			return compare(field, "=", value, params);
		case "not_equal":
			return compare(field, "<>", value, params);
		case "less":
			return compare(field, "<", value, params);
		case "less_or_equal":
			return compare(field, "<=", value, params);
		case "greater":
			return compare(field, ">", value, params);
		case "greater_or_equal":
			return compare(field, ">=", value, params);
		case "in":
		case "not_in":
			List<Object> values = toList(value);
			StringBuilder in = new StringBuilder(field).append("not_in".equals(rule.getOperator()) ? " NOT IN (" : " IN (");
			for (int i = 0; i < values.size(); i++) {
				in.append(i == 0 ? "?" : ", ?");
				params.add(values.get(i));
			}
			return in.append(")").toString();
		case "between":
		case "not_between":
			List<Object> range = toList(value);
			params.add(range.isEmpty() ? null : range.get(0));
			params.add(range.size() < 2 ? null : range.get(1));
			return field + ("not_between".equals(rule.getOperator()) ? " NOT BETWEEN ? AND ?" : " BETWEEN ? AND ?");
		case "begins_with":
			return like(field, "", value, "%", false, params);
		case "not_begins_with":
			return like(field, "", value, "%", true, params);
		case "contains":
			return like(field, "%", value, "%", false, params);
		case "not_contains":
			return like(field, "%", value, "%", true, params);
		case "ends_with":
			return like(field, "%", value, "", false, params);
		case "not_ends_with":
			return like(field, "%", value, "", true, params);
		case "is_empty":
			return "(" + field + " = '' OR " + field + " IS NULL)";
		case "is_not_empty":
			return "(" + field + " <> '' AND " + field + " IS NOT NULL)";
		case "is_null":
			return field + " IS NULL";
		default:
			return field + " IS NOT NULL";
		}
	}

	private String compare(String field, String op, Object value, List<Object> params) {
		params.add(single(value));
		return field + " " + op + " ?";
	}

	private String like(String field, String prefix, Object value, String suffix, boolean not, List<Object> params) {
		Object v = single(value);
		params.add(prefix + (v == null ? "" : v) + suffix);
		return field + (not ? " NOT LIKE ?" : " LIKE ?");
	}

	private Object single(Object value) {
		if (value instanceof Collection) {
			Collection<?> c = (Collection<?>) value;
			return c.isEmpty() ? null : c.iterator().next();
		}
		return value;
	}

	private List<Object> toList(Object value) {
		List<Object> list = new ArrayList<Object>();
		if (value instanceof Collection) {
			list.addAll((Collection<?>) value);
		} else if (value instanceof Object[]) {
			list.addAll(Arrays.asList((Object[]) value));
		} else if (value instanceof String) {
			for (String part : ((String) value).split(",")) {
				list.add(part.trim());
			}
		} else if (value != null) {
			list.add(value);
		}
		return list;
	}
}
