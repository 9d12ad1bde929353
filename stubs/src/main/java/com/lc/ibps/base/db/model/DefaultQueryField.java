// Stand-in for the platform framework's column condition (not part of this project).
package com.lc.ibps.base.db.model;

import java.util.Collection;
import java.util.StringJoiner;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.api.base.query.QueryOP;

/**
 * 列条件：生成 {@code 列 操作符 值}，值内联并转义。
 */
public class DefaultQueryField implements QueryField {

	private static final long serialVersionUID = 1L;

	private String field;
	private QueryOP compare;
	private Object value;
	private FieldRelation relation = FieldRelation.AND;

	public DefaultQueryField() {
	}

	public DefaultQueryField(String field, QueryOP compare, Object value) {
		this.field = field;
		this.compare = compare;
		this.value = value;
	}

	public DefaultQueryField(String field, QueryOP compare, Object value, FieldRelation relation) {
		this(field, compare, value);
		this.relation = relation;
	}

	@Override
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	@Override
	public QueryOP getCompare() {
		return compare;
	}

	public void setCompare(QueryOP compare) {
		this.compare = compare;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public FieldRelation getRelation() {
		return relation;
	}

	public void setRelation(FieldRelation relation) {
		this.relation = relation;
	}

	@Override
	public String getSql() {
		String col = SqlValueUtil.column(field);
		QueryOP op = compare == null ? QueryOP.EQUAL : compare;
		switch (op) {
		case IS_NULL:
			return col + " IS NULL";
		case NOTNULL:
			return col + " IS NOT NULL";
		case NOTEMPTY:
			return "(" + col + " IS NOT NULL AND " + col + " <> '')";
		case IN:
		case NOT_IN:
			Collection<?> values = SqlValueUtil.toCollection(value);
			if (values.isEmpty()) {
				return op == QueryOP.IN ? "1 = 0" : "1 = 1";
			}
			StringJoiner joiner = new StringJoiner(", ", col + " " + op.op() + " (", ")");
			for (Object v : values) {
				joiner.add(SqlValueUtil.literal(v));
			}
			return joiner.toString();
		case LIKE:
			return col + " LIKE " + SqlValueUtil.quote("%" + likeValue() + "%");
		case LEFT_LIKE:
			return col + " LIKE " + SqlValueUtil.quote("%" + likeValue());
		case RIGHT_LIKE:
			return col + " LIKE " + SqlValueUtil.quote(likeValue() + "%");
		default:
			if (value == null) {
				return op == QueryOP.NOT_EQUAL ? col + " IS NOT NULL" : col + " IS NULL";
			}
			return col + " " + op.op() + " " + SqlValueUtil.literal(value);
		}
	}

	private String likeValue() {
		return value == null ? "" : value.toString();
	}

	@Override
	public String toString() {
		return getSql();
	}

}
