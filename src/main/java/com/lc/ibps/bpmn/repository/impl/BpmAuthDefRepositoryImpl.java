/*
 * Reads process authorization definitions, cached in the "ibps.bpm.auth" region, by authorization
 * id or ids, by definition key, or by the rights a user holds. The user lookup depends on the
 * rights-definition service injected beside the query DAO. That service supplies the ids the user
 * may reach, and those ids then narrow the database query.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.common.rights.constants.RightsKey;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAuthDef;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IRightsDefService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BpmAuthDefRepositoryImpl  extends AbstractRepository<String, BpmAuthDefPo, BpmAuthDef>  implements BpmAuthDefRepository {

	private BpmAuthDefQueryDao bpmAuthDefQueryDao;

	@Autowired
	public void setBpmAuthDefQueryDao(BpmAuthDefQueryDao bpmAuthDefQueryDao) {
		this.bpmAuthDefQueryDao = bpmAuthDefQueryDao;
	}

	/**
	 * Rights service used only by findByUserIdFilter to turn a user into the authorization ids
	 * that user can reach.
	 */
	private IRightsDefService rightsDefService;

	@Autowired
	public void setRightsDefService(IRightsDefService rightsDefService) {
		this.rightsDefService = rightsDefService;
	}

	@Override
	public Class<BpmAuthDefPo> getPoClass() {
		return BpmAuthDefPo.class;
	}

	@Override
	protected IQueryDao<String, BpmAuthDefPo> getQueryDao() {
		return bpmAuthDefQueryDao;
	}


	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}

	@Override
	public List<BpmAuthDefPo> findByAuthId(String authId) {
		List<BpmAuthDefPo> result = findByKey("findByAuthId","findIdsByAuthId",authId);
		return result;
	}

	@Override
	public List<BpmAuthDefPo> findByAuthIds(List<String> authIds) {
		List<BpmAuthDefPo> result = findByKey("findByAuthIds","findIdsByAuthIds",b().a("authIds", authIds).p());
		return result;
	}


    @Override
    public List<BpmAuthDefPo> findByUserIdFilter(String userId, String authType) {

    	Map<String, Object> params = new HashMap<>();
        // Wraps the type in percent signs as a LIKE pattern, so "start" becomes "%start%".
        params.put("authType", StringUtil.build("%",authType,"%"));

        // Asks for this user's ids under the BPM_AUTH rights key; a successful call with no ids
        // makes the method return null, not an empty list, so callers must check for null.
        APIResult<List<Object>> idsResult = rightsDefService.buildCrossIds(RightsKey.BPM_AUTH.getKey(), userId);
		if(idsResult.isSuccess()) {
			List<Object> ids = idsResult.getData();
			if(BeanUtils.isEmpty(ids)) {
				return null;
			}

			params.put("ids", ids);

			List<BpmAuthDefPo> result = findByKey("findByUserIdFilter","findIdsByUserIdFilter",params);

			return result;
		}

		// A failed service call is raised as an exception carrying the service's state and cause,
		// so a failure is never mistaken for a user with no rights.
		throw new NotRequiredI18nException(idsResult.getState(), idsResult.getCause());
    }

	@Override
	public List<BpmAuthDefPo> findByAuthIdDefKey(String authId, String defKey) {
		List<BpmAuthDefPo> result = findByKey("findByAuthIdDefKey","findIdsByAuthIdDefKey", b().a("authId", authId).a("defKey", defKey).p());
		return result;
	}

	@Override
	public List<BpmAuthDefPo> findByAuthIdsDefKey(List<String> authIds, String defKey) {
		List<BpmAuthDefPo> result = findByKey("findByAuthIdsDefKey","findIdsByAuthIdsDefKey",b().a("authIds", authIds).a("defKey", defKey).p());
		return result;
	}

	@Override
	public List<BpmAuthDefPo> findByDefKey(String defKey) {
		List<BpmAuthDefPo> result = findByKey("findIdsByDefKey","findIdsByDefKey",defKey);
		return result;
	}
}
