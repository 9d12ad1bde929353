// Stand-in for the platform API's query filter interface (not part of this project).
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 查询过滤器：列条件（生成 whereSql）、排序（生成 orderBySql）、普通参数与分页。
 * <p>
 * {@link #getParams()} 返回交给语句的参数 Map，里面已带上 whereSql 与 orderBySql，
 * 所以只拿参数的计数语句也能看到这些条件。
 */
public interface QueryFilter extends Serializable {

	/** 参数键：由列条件生成的 WHERE 片段（不带 WHERE/AND 前缀）。 */
	String WHERE_SQL = "whereSql";
	/** 参数键：由排序字段生成的 ORDER BY 片段（不带 ORDER BY 前缀）。 */
	String ORDER_BY_SQL = "orderBySql";

	/**
	 * 加一个列条件。realValue 也按 field 放入参数；只有以下划线结尾的列名（如 DEF_KEY_）才进入 whereSql。
	 */
	void addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op);

	/** 加一个无值的列条件（如 NOTNULL、NOTEMPTY），以 relation 连接。 */
	void addFilter(String field, QueryOP op, FieldRelation relation);

	/** 加一个有值的列条件（AND 连接）。 */
	void addFilter(String field, Object value, QueryOP op);

	/** 加一个普通参数，不进入 whereSql。 */
	void addParamsFilter(String key, Object value);

	/** 参数 Map（可修改），带 whereSql 与 orderBySql。 */
	Map<String, Object> getParams();

	Page getPage();

	void setPage(Page page);

	/** 只取第一页的第一行。 */
	void setPageLimitOne();

	FieldLogic getFieldLogic();

	void setFieldLogic(FieldLogic fieldLogic);

	List<FieldSort> getFieldSortList();

	void setFieldSortList(List<FieldSort> fieldSortList);

	void addFieldSort(String field, String direction);

	/** 由列条件生成的 WHERE 片段；没有条件时为 null。 */
	String getWhereSql();

	/** 由排序字段生成的 ORDER BY 片段；没有排序时为 null。 */
	String getOrderBySql();

}
