// Stand-in for the platform framework's query DAO interface (not part of this project).
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.builder.MapBuilder;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 查询 DAO：语句为 {@code getNamespace() + "." + key}，通用语句 get、query、findByIds。
 * <p>
 * 分页（过滤器带 Page 时）返回 PageList：参数 countSqlKey 指定计数语句，pageNoCountKey="0" 表示不计数，
 * 否则按列表语句的 SQL 计数。
 */
public interface IQueryDao<PK extends Serializable, P extends AbstractPo<PK>> extends Serializable {

	String getNamespace();

	P get(PK id);

	/** 单行；没有时为 null，多行时取第一行。 */
	P getByKey(String sqlKey, Object params);

	List<P> findByKey(String sqlKey);

	List<P> findByKey(String sqlKey, Object params);

	List<P> findByKey(String sqlKey, Object params, Page page);

	/** 按主键列表查询（语句 findByIds，参数 ids）。 */
	List<P> findByIds(List<PK> ids);

	/** 语句 query。 */
	List<P> queryByQueryFilter(QueryFilter queryFilter);

	List<P> queryByQueryFilter(String sqlKey, QueryFilter queryFilter);

	Integer countByKey(String sqlKey, Object params);

	Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter);

	/** 任意行类型的列表。 */
	<T> List<T> findList(String sqlKey, Object params);

	/** 任意类型的单个结果；没有时为 null，多行时取第一行。 */
	<T> T findOne(String sqlKey, Object params);

	MapBuilder b();

}
