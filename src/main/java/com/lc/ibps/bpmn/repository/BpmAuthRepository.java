/*
 * Declares a repository for BpmAuth objects with two extra reads. One builds a user's
 * authorised-process summary map. The other lists the authorisations attached to a definition key.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import java.util.Map;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAuth;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

public interface BpmAuthRepository extends IRepository<String, BpmAuthPo, BpmAuth> {

	/**
	 * 用户可用的授权：authIds(授权ID列表) 与 authRightMap(定义key -> 权限json)
	 */
	Map<String, Object> getActRightByUserId(String userId, String rightType, boolean isNeedRight, boolean isNeedMap);

	/**
	 * When needRights is true, the implementation fills each returned auth's rights list.
	 */
	List<BpmAuthPo> findByDefKey(String defKey, boolean needRights);

}
