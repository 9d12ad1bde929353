// Stand-in for the platform framework's condition group (not part of this project).
package com.lc.ibps.base.db.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.WhereClause;

/**
 * 一组条件，以同一种关系连接；SQL 为 {@code (c1 AND c2 ...)}。
 */
public class DefaultFieldLogic implements FieldLogic {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultFieldLogic.class);

	private FieldRelation fieldRelation = FieldRelation.AND;
	private final List<WhereClause> whereClauses = new ArrayList<WhereClause>();

	public DefaultFieldLogic() {
	}

	public DefaultFieldLogic(FieldRelation fieldRelation) {
		this.fieldRelation = fieldRelation == null ? FieldRelation.AND : fieldRelation;
	}

	@Override
	public FieldRelation getFieldRelation() {
		return fieldRelation;
	}

	public void setFieldRelation(FieldRelation fieldRelation) {
		this.fieldRelation = fieldRelation == null ? FieldRelation.AND : fieldRelation;
	}

	/** 可修改的条件列表。 */
	@Override
	public List<WhereClause> getWhereClauses() {
		return whereClauses;
	}

	/**
	 * 设置条件；元素应为 {@link WhereClause}（列条件或条件组），其它元素被忽略。
	 */
	public void setWhereClauses(List<?> clauses) {
		whereClauses.clear();
		if (clauses == null) {
			return;
		}
		for (Object clause : clauses) {
			if (clause instanceof WhereClause) {
				whereClauses.add((WhereClause) clause);
			} else if (clause != null) {
				LOGGER.warn("Ignored a query condition that is not a WhereClause: {}", clause);
			}
		}
	}

	public void addWhereClause(WhereClause clause) {
		if (clause != null) {
			whereClauses.add(clause);
		}
	}

	@Override
	public String getSql() {
		StringJoiner joiner = new StringJoiner(" " + fieldRelation.value() + " ");
		int n = 0;
		for (WhereClause clause : whereClauses) {
			String sql = clause == null ? null : clause.getSql();
			if (sql != null && !sql.trim().isEmpty()) {
				joiner.add(sql.trim());
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		return n == 1 ? joiner.toString() : "(" + joiner.toString() + ")";
	}

	@Override
	public String toString() {
		return String.valueOf(getSql());
	}

}
