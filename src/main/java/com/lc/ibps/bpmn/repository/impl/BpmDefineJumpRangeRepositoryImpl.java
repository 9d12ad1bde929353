/*
 * Loads the jump range of a process node, keyed by definition id and node id, with a read-through
 * cache separated by tenant. getByDefIdNodeId builds a key from the current tenant, a fixed prefix
 * and both ids, and tries the cache when caching is on and not skipped. On a miss it queries the
 * DAO and stores any non-empty result. The tenant context comes through the constructor and the
 * DAO through a setter, and each lookup uses both.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.ITenantContext;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefineJumpRange;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;
import com.lc.ibps.bpmn.repository.BpmDefineJumpRangeRepository;

import java.util.List;

import net.oschina.j2cache.CacheObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre> 	
 * 描述：节点可跳转范围表 处理实现类
 * </pre>
 */
@Repository
public class BpmDefineJumpRangeRepositoryImpl extends AbstractRepository<String, BpmDefineJumpRangePo, BpmDefineJumpRange> implements BpmDefineJumpRangeRepository {

	private BpmDefineJumpRangeQueryDao bpmDefineJumpRangeQueryDao;

	/**
	 * Supplies the tenant id that starts every cache key, so entries of different tenants never
	 * share a key.
	 */
	private ITenantContext tenantContext;

	public BpmDefineJumpRangeRepositoryImpl(ITenantContext tenantContext) {
		super();
		this.tenantContext = tenantContext;
	}

	private String getCurrentTenantId() {
		return this.tenantContext.getCurrentTenantId();
	}

	@Autowired
	public void setBpmDefineJumpRangeQueryDao(BpmDefineJumpRangeQueryDao bpmDefineJumpRangeQueryDao) {
		this.bpmDefineJumpRangeQueryDao = bpmDefineJumpRangeQueryDao;
	}

	public Class<BpmDefineJumpRangePo> getPoClass() {
		return BpmDefineJumpRangePo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefineJumpRangePo> getQueryDao() {
		return bpmDefineJumpRangeQueryDao;
	}

	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public String cacheId(String defId,String nodeId) {
		// Example: tenant t1, definition d9 and node n2 give the key t1.jumpRange.d9.n2.
		return StringUtil.build(getCurrentTenantId(),".", createPkStringPrefix(),".", defId,".", nodeId);
	}

	@Override
	public String createPkStringPrefix() {
		// Fixed middle part of every key that cacheId builds.
		return "jumpRange";
	}

	@Override
	public BpmDefineJumpRangePo getByDefIdNodeId(String defId, String nodeId){
		String cacheKey = cacheId(defId,nodeId);
		if(isCacheOpenning() && !isSkipCache() && isCacheOpenning()){
			// An empty cached value falls through to the DAO instead of being returned.
			CacheObject cacheObject = this.getCache().get(this.getCacheName(), cacheKey,isCacheNullObject());
			BpmDefineJumpRangePo po = (BpmDefineJumpRangePo)cacheObject.getValue();
			if(BeanUtils.isNotEmpty(po)){
				return po;
			}
		}
		// Reached on a cache miss, or when caching is off or skipped.
		BpmDefineJumpRangePo po = bpmDefineJumpRangeQueryDao.getByDefIdNodeId(defId, nodeId);
		// Empty results are not stored, so a node without a jump range is read from the DAO on
		// every call.
		if(isCacheOpenning() && !isSkipCache() && isCacheOpenning() && BeanUtils.isNotEmpty(po)){
			this.getCache().set(this.getCacheName(),cacheKey,po);
		}
		return po;
	}

	@Override
	public List<BpmDefineJumpRangePo> findByDefId(String defId) {
		// Uncached, unlike getByDefIdNodeId.
		return bpmDefineJumpRangeQueryDao.findByDefId(defId);
	}

}
