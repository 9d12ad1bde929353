/*
 * Declares a String-keyed repository for BpmAuthDef rows. It adds lookups by one or many auth ids,
 * by user id with an auth type, by definition key, and by auth ids combined with a definition key.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAuthDef;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import java.util.List;

public interface BpmAuthDefRepository extends IRepository<String, BpmAuthDefPo, BpmAuthDef> {

	List<BpmAuthDefPo> findByAuthId(String authId);

	List<BpmAuthDefPo> findByAuthIds(List<String> authIds);

	/**
	 * BpmAuthRepositoryImpl.getActRightByUserId calls this, passing its rightType as authType.
	 */
	List<BpmAuthDefPo> findByUserIdFilter(String userId, String authType);

	List<BpmAuthDefPo> findByAuthIdDefKey(String authId, String defKey);

	List<BpmAuthDefPo> findByAuthIdsDefKey(List<String> authIds, String defKey);

	List<BpmAuthDefPo> findByDefKey(String defKey);
}
