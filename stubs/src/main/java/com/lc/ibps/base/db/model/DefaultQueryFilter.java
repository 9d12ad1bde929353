// Stand-in for the platform framework's query filter (not part of this project).
package com.lc.ibps.base.db.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.WhereClause;
import com.lc.ibps.base.db.mybatis.domain.DefaultFieldSort;
import com.lc.ibps.base.framework.page.DefaultPage;

/**
 * 查询过滤器。
 * <p>
 * 列条件（列名以下划线结尾，如 DEF_KEY_）组成 WHERE 片段，值内联并转义，放在参数 whereSql；
 * 排序字段组成 ORDER BY 片段，放在参数 orderBySql。映射文件写作
 * {@code <if test="whereSql!=null"> AND ${whereSql}</if>}、{@code <if test="orderBySql!=null"> ORDER BY ${orderBySql}</if>}。
 * 默认不分页（page 为 null）。
 */
public class DefaultQueryFilter implements QueryFilter {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> params = new HashMap<String, Object>();
	private FieldLogic fieldLogic = new DefaultFieldLogic(FieldRelation.AND);
	private List<FieldSort> fieldSortList = new ArrayList<FieldSort>();
	private Page page;

	public DefaultQueryFilter() {
	}

	public DefaultQueryFilter(Page page) {
		this.page = page;
	}

	@Override
	public void addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op) {
		params.put(field, realValue);
		if (isColumn(field)) {
			addClause(new DefaultQueryField(field, op, realValue), FieldRelation.AND);
		}
	}

	@Override
	public void addFilter(String field, QueryOP op, FieldRelation relation) {
		addClause(new DefaultQueryField(field, op, null), relation);
	}

	@Override
	public void addFilter(String field, Object value, QueryOP op) {
		addFilterWithRealValue(field, value, value, op);
	}

	@Override
	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	/** 列名以下划线结尾时是表的列，否则只是语句参数。 */
	private static boolean isColumn(String field) {
		return field != null && field.endsWith("_");
	}

	private void addClause(WhereClause clause, FieldRelation relation) {
		FieldRelation rel = relation == null ? FieldRelation.AND : relation;
		if (fieldLogic == null) {
			fieldLogic = new DefaultFieldLogic(rel);
		}
		if (fieldLogic.getFieldRelation() == rel) {
			try {
				fieldLogic.getWhereClauses().add(clause);
				return;
			} catch (UnsupportedOperationException e) {
				// 不可修改的条件组，下面包一层
			}
		}
		DefaultFieldLogic group = new DefaultFieldLogic(rel);
		group.addWhereClause(fieldLogic);
		group.addWhereClause(clause);
		fieldLogic = group;
	}

	@Override
	public Map<String, Object> getParams() {
		putOrRemove(WHERE_SQL, getWhereSql());
		putOrRemove(ORDER_BY_SQL, getOrderBySql());
		return params;
	}

	private void putOrRemove(String key, String value) {
		if (value == null || value.trim().isEmpty()) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	@Override
	public String getWhereSql() {
		return fieldLogic == null ? null : fieldLogic.getSql();
	}

	@Override
	public String getOrderBySql() {
		if (fieldSortList == null || fieldSortList.isEmpty()) {
			return null;
		}
		StringJoiner joiner = new StringJoiner(", ");
		for (FieldSort sort : fieldSortList) {
			if (sort == null || sort.getField() == null || sort.getField().trim().isEmpty()) {
				continue;
			}
			Direction direction = sort.getDirection() == null ? Direction.ASC : sort.getDirection();
			joiner.add(SqlValueUtil.column(sort.getField()) + " " + direction.name());
		}
		String sql = joiner.toString();
		return sql.isEmpty() ? null : sql;
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public void setPageLimitOne() {
		this.page = new DefaultPage(1, 1);
	}

	@Override
	public FieldLogic getFieldLogic() {
		return fieldLogic;
	}

	@Override
	public void setFieldLogic(FieldLogic fieldLogic) {
		this.fieldLogic = fieldLogic;
	}

	@Override
	public List<FieldSort> getFieldSortList() {
		return fieldSortList;
	}

	@Override
	public void setFieldSortList(List<FieldSort> fieldSortList) {
		this.fieldSortList = fieldSortList == null ? new ArrayList<FieldSort>() : new ArrayList<FieldSort>(fieldSortList);
	}

	@Override
	public void addFieldSort(String field, String direction) {
		fieldSortList.add(new DefaultFieldSort(field, Direction.fromString(direction)));
	}

	@Override
	public String toString() {
		return "DefaultQueryFilter[where=" + getWhereSql() + ", orderBy=" + getOrderBySql() + ", page=" + page + ", params="
				+ params + "]";
	}

}
