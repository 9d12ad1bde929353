// Stand-in for the platform framework's DDD repository interface (not part of this project).
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 仓库：按主键、按语句、按过滤器读取实体。
 */
public interface IRepository<PK extends Serializable, P extends AbstractPo<PK>, D> {

	Class<P> getPoClass();

	P get(PK id);

	/** 按主键列表读取（可修改的列表，按主键顺序，读不到的跳过）。 */
	List<P> findByIds(List<PK> ids);

	/** 列表语句 query。 */
	List<P> query(QueryFilter queryFilter);

	List<P> queryByKey(String listKey, String idsKey, QueryFilter queryFilter);

	List<P> queryByKey(String listKey, String idsKey, String byIdsKey, QueryFilter queryFilter);

	List<P> findByKey(String listKey, String idsKey, Object params);

	List<P> findByKey(String listKey, String idsKey, String byIdsKey, Object params);

	List<P> findByKey(String sqlKey, Map<String, Object> params);

	void evict(PK pk);

	@SuppressWarnings("unchecked")
	void evict(PK... pks);

	/** 之后的读取绕过缓存、读最新数据（与 removeForUpdate 成对使用）。 */
	void setForUpdate();

	void removeForUpdate();

	void setSkipCache();

	void removeSkipCache();

	/** 之后的读取不做 getInternal/buildInternalList 的补充处理。 */
	void setSkipInternal();

	void removeSkipInternal();

	boolean isCacheOpenning();

}
