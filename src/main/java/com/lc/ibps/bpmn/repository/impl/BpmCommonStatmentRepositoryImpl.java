/*
 * Reads common statements by action and user through named queries, each built as a parameter map
 * with b().a(...).p(). Most finders pass a query key and an ids key to the inherited findByKey or
 * queryByKey. getByIdAndUserId works differently: it fetches a record through the DAO and then
 * reloads it in full with get by its id. The cache region is the same ibps.bpm.def region that
 * several other repositories in this package report.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：常用语表 处理实现类
 * </pre>
 */
@Repository
public class BpmCommonStatmentRepositoryImpl extends AbstractRepository<String,BpmCommonStatmentPo,BpmCommonStatment> implements BpmCommonStatmentRepository {

	/**
	 * Returned by getQueryDao, and also used directly by getByIdAndUserId.
	 */
	private BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao;

	@Autowired
	public void setBpmCommonStatmentQueryDao(BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao) {
		this.bpmCommonStatmentQueryDao = bpmCommonStatmentQueryDao;
	}

	public Class<BpmCommonStatmentPo> getPoClass() {
		return BpmCommonStatmentPo.class;
	}

	@Override
	protected IQueryDao<String, BpmCommonStatmentPo> getQueryDao() {
		return bpmCommonStatmentQueryDao;
	}

	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmCommonStatmentPo> findByParams(String action, String userId, String value, String isDefault) {
		// Filters by action, value and default flag, with the given user passed under the key
		// creator. The map keys must match the parameter names that the findByParams and
		// findIdsByParams queries use.
		List<BpmCommonStatmentPo> list = findByKey("findByParams","findIdsByParams", b()
				.a("action", action)
				.a("creator", userId)
				.a("value",value)
				.a("isDefault", isDefault)
				.p());
		return list;
	}

	@Override
	public List<BpmCommonStatmentPo> queryIncludeNull(QueryFilter queryFilter) {
		// The filter goes to queryByKey unchanged, and the list comes back as it is.
		List<BpmCommonStatmentPo> idList = queryByKey("queryIncludeNull", "queryIdsIncludeNull", queryFilter);
		return idList;
	}

	@Override
	public List<BpmCommonStatmentPo> findCommonByActionIsDefaultId(String action, String userId, String id,
			String isDefault) {
		// Same filters as the other finders, plus the statement id under the key id, so a caller
		// can narrow the result to one statement of that action, user and default flag.
		List<BpmCommonStatmentPo> result = findByKey("findCommonByActionIsDefaultId","findIds4CommonByActionIsDefaultId",b()
				.a("action", action)
				.a("isDefault", isDefault)
				.a("id", id)
				.a("creator", userId)
				.p());
		return result;
	}

	
	@Override
	public BpmCommonStatmentPo getByIdAndUserId(String id, String userId) {
		// The first lookup matches only id and creator. An empty result means no statement with
		// that id for that user, and null is returned before any full load.
		BpmCommonStatmentPo po = bpmCommonStatmentQueryDao.getByKey("getIdByIdAndUserId", b().a("id", id).a("creator", userId).p());
		if (BeanUtils.isEmpty(po)) return null;
		// A hit is reloaded through get by its id, so the returned object comes from the inherited
		// load path rather than from the key query.
		return get(po.getId());
	}

	@Override
	public List<BpmCommonStatmentPo> findByParamsOutOfMyself(String action, String userId, String value,
			String isDefault, String id) {
		// Same filters as findByParams, with the given id added under the key id, which the named
		// queries findByParamsOutOfMyself and findIdsByParamsOutOfMyself receive.
		List<BpmCommonStatmentPo> list = findByKey("findByParamsOutOfMyself","findIdsByParamsOutOfMyself", b()
				.a("action", action)
				.a("creator", userId)
				.a("value",value)
				.a("isDefault", isDefault)
				.a("id", id)
				.p());
		return list;
	}

	@Override
	public List<BpmCommonStatmentPo> findByActionAndUserId(String action, String userId) {
		// Narrowest finder: only action and creator go into the map.
		List<BpmCommonStatmentPo> result = findByKey("findByActionAndUserId","findIdsByActionAndUserId", b()
				.a("action", action)
				.a("creator", userId)
				.p());
		return result;
	}
	
}
