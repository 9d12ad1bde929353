// Stand-in for the platform framework's MyBatis query DAO base (not part of this project).
package com.lc.ibps.base.db.ddd.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 查询 DAO 基类：通用语句 get（按主键）、query（按过滤器参数）、findByIds（参数 ids）。
 */
public abstract class MyBatisQueryDaoImpl<PK extends Serializable, P extends AbstractPo<PK>> extends AbstractMyBatisDao
		implements IQueryDao<PK, P> {

	private static final long serialVersionUID = 1L;

	@Override
	public P get(PK id) {
		if (id == null) {
			return null;
		}
		return selectFirst("get", id);
	}

	@Override
	public P getByKey(String sqlKey, Object params) {
		return selectFirst(sqlKey, params);
	}

	@Override
	public List<P> findByKey(String sqlKey) {
		return findByKey(sqlKey, null);
	}

	@Override
	public List<P> findByKey(String sqlKey, Object params) {
		return mutable(getSqlSessionTemplate().<P>selectList(statement(sqlKey), params));
	}

	@Override
	public List<P> findByKey(String sqlKey, Object params, Page page) {
		return selectList(sqlKey, params, page, stringParam(params, COUNT_SQL_KEY),
				!"0".equals(stringParam(params, PAGE_NO_COUNT_KEY)));
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<P>();
		}
		return findByKey("findByIds", b().a("ids", ids).p());
	}

	@Override
	public List<P> queryByQueryFilter(QueryFilter queryFilter) {
		return queryByQueryFilter("query", queryFilter);
	}

	@Override
	public List<P> queryByQueryFilter(String sqlKey, QueryFilter queryFilter) {
		if (queryFilter == null) {
			return findByKey(sqlKey, null);
		}
		Map<String, Object> params = queryFilter.getParams();
		return mutable(this.<P>selectList(sqlKey, params, queryFilter.getPage(), stringParam(params, COUNT_SQL_KEY),
				!"0".equals(stringParam(params, PAGE_NO_COUNT_KEY))));
	}

	@Override
	public Integer countByKey(String sqlKey, Object params) {
		Object n = selectFirst(sqlKey, params);
		return n instanceof Number ? Integer.valueOf(((Number) n).intValue()) : Integer.valueOf(0);
	}

	@Override
	public Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter) {
		return countByKey(sqlKey, queryFilter == null ? null : queryFilter.getParams());
	}

	@Override
	public <T> List<T> findList(String sqlKey, Object params) {
		return mutable(getSqlSessionTemplate().<T>selectList(statement(sqlKey), params));
	}

	@Override
	public <T> T findOne(String sqlKey, Object params) {
		return selectFirst(sqlKey, params);
	}

}
