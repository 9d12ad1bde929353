// Stand-in for the platform framework's DDD repository base class (not part of this project).
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.hutool.core.util.ObjectUtil;
import net.oschina.j2cache.CacheObject;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.builder.MapBuilder;
import com.lc.ibps.base.framework.cache.LocalCacheChannel;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 仓库基类。实体缓存关闭（{@link #isCacheOpenning()} 为 false）：所有查询直接执行列表语句，
 * ids/byIds 语句不用。读出的实体经 {@link #getInternal(AbstractPo)}/{@link #buildInternalList(List)} 补充。
 */
public abstract class AbstractRepository<PK extends Serializable, P extends AbstractPo<PK>, D>
		implements IRepository<PK, P, D> {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final ThreadLocal<Integer> forUpdate = new ThreadLocal<Integer>();
	private final ThreadLocal<Integer> skipCache = new ThreadLocal<Integer>();
	private final ThreadLocal<Integer> skipInternal = new ThreadLocal<Integer>();

	@Override
	public abstract Class<P> getPoClass();

	protected abstract IQueryDao<PK, P> getQueryDao();

	// ---------------------------------------------------------------- overridable settings

	public String getInternalCacheName() {
		return getPoClass().getName();
	}

	public String getInternalType() {
		return getPoClass().getSimpleName();
	}

	public String getInternalElasticsearchIndex() {
		return null;
	}

	public String createPkStringPrefix() {
		return getPoClass().getName();
	}

	/** 读出一个实体后的补充处理。 */
	public void getInternal(P p) {
	}

	/** 读出一个列表后的补充处理；默认逐个调用 getInternal。 */
	protected void buildInternalList(List<P> list) {
		if (list == null) {
			return;
		}
		for (P p : list) {
			if (p != null) {
				getInternal(p);
			}
		}
	}

	public MapBuilder b() {
		return new MapBuilder();
	}

	// ---------------------------------------------------------------- flags

	private static void inc(ThreadLocal<Integer> flag) {
		Integer n = flag.get();
		flag.set(n == null ? 1 : n + 1);
	}

	private static void dec(ThreadLocal<Integer> flag) {
		Integer n = flag.get();
		if (n == null || n <= 1) {
			flag.remove();
		} else {
			flag.set(n - 1);
		}
	}

	private static boolean on(ThreadLocal<Integer> flag) {
		Integer n = flag.get();
		return n != null && n > 0;
	}

	@Override
	public void setForUpdate() {
		inc(forUpdate);
	}

	@Override
	public void removeForUpdate() {
		dec(forUpdate);
	}

	public boolean isForUpdate() {
		return on(forUpdate);
	}

	@Override
	public void setSkipCache() {
		inc(skipCache);
	}

	@Override
	public void removeSkipCache() {
		dec(skipCache);
	}

	public boolean isSkipCache() {
		return on(skipCache) || on(forUpdate);
	}

	@Override
	public void setSkipInternal() {
		inc(skipInternal);
	}

	@Override
	public void removeSkipInternal() {
		dec(skipInternal);
	}

	public boolean isSkipInternal() {
		return on(skipInternal);
	}

	// ---------------------------------------------------------------- cache

	/** 实体缓存是否开启；本服务关闭。 */
	@Override
	public boolean isCacheOpenning() {
		return false;
	}

	/** 是否缓存空值。 */
	public boolean isCacheNullObject() {
		return false;
	}

	public String getCacheName() {
		return getInternalCacheName();
	}

	public LocalCacheChannel getCache() {
		return J2CacheUtil.getChannel();
	}

	protected String cacheKey(Object pk) {
		return J2CacheUtil.key(TenantContext.getCurrentTenantId(), createPkStringPrefix(), pk);
	}

	@Override
	public void evict(PK pk) {
		if (pk == null) {
			return;
		}
		getCache().evict(getCacheName(), cacheKey(pk));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void evict(PK... pks) {
		if (pks == null) {
			return;
		}
		for (PK pk : pks) {
			evict(pk);
		}
	}

	// ---------------------------------------------------------------- reads

	@SuppressWarnings("unchecked")
	@Override
	public P get(PK id) {
		if (id == null) {
			return null;
		}
		boolean useCache = isCacheOpenning() && !isSkipCache();
		P p = null;
		if (useCache) {
			CacheObject cached = getCache().get(getCacheName(), cacheKey(id), isCacheNullObject());
			if (cached.getValue() != null) {
				// 返回副本：调用方会修改再更新
				p = (P) ObjectUtil.cloneByStream(cached.getValue());
			}
		}
		if (p == null) {
			p = getQueryDao().get(id);
			if (useCache && p != null) {
				getCache().set(getCacheName(), cacheKey(id), ObjectUtil.cloneByStream(p));
			}
		}
		if (p != null && !isSkipInternal()) {
			getInternal(p);
		}
		return p;
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		List<P> result = new ArrayList<P>();
		if (ids == null || ids.isEmpty()) {
			return result;
		}
		List<P> rows = getQueryDao().findByIds(ids);
		Map<Object, P> byId = new HashMap<Object, P>();
		if (rows != null) {
			for (P p : rows) {
				if (p != null) {
					byId.put(p.getId(), p);
				}
			}
		}
		for (PK id : ids) {
			P p = byId.get(id);
			if (p != null && !result.contains(p)) {
				result.add(p);
			}
		}
		if (!isSkipInternal()) {
			buildInternalList(result);
		}
		return result;
	}

	/** 把只带主键的实体换成完整实体，读不到的跳过。 */
	protected List<P> transferPoList(List<P> idOnlyList) {
		List<P> result = new ArrayList<P>();
		if (idOnlyList == null) {
			return result;
		}
		for (P idPo : idOnlyList) {
			if (idPo == null) {
				continue;
			}
			P p = get(idPo.getId());
			if (p != null) {
				result.add(p);
			}
		}
		return result;
	}

	@Override
	public List<P> query(QueryFilter queryFilter) {
		return queryByKey("query", "queryIds", queryFilter);
	}

	@Override
	public List<P> queryByKey(String listKey, String idsKey, QueryFilter queryFilter) {
		return queryByKey(listKey, idsKey, null, queryFilter);
	}

	/** 执行列表语句（分页时返回 PageList）。ids/byIds 语句只在缓存开启时有意义，这里不用。 */
	@Override
	public List<P> queryByKey(String listKey, String idsKey, String byIdsKey, QueryFilter queryFilter) {
		List<P> list = getQueryDao().queryByQueryFilter(listKey, queryFilter);
		if (!isSkipInternal()) {
			buildInternalList(list);
		}
		return list;
	}

	@Override
	public List<P> findByKey(String listKey, String idsKey, Object params) {
		return findByKey(listKey, idsKey, null, params);
	}

	@Override
	public List<P> findByKey(String listKey, String idsKey, String byIdsKey, Object params) {
		List<P> list = getQueryDao().findByKey(listKey, params);
		if (!isSkipInternal()) {
			buildInternalList(list);
		}
		return list;
	}

	@Override
	public List<P> findByKey(String sqlKey, Map<String, Object> params) {
		List<P> list = getQueryDao().findByKey(sqlKey, params);
		if (!isSkipInternal()) {
			buildInternalList(list);
		}
		return list;
	}

}
