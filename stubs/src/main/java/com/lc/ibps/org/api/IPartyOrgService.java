// Stand-in for the platform org module's organisation service API (not part of this project).
package com.lc.ibps.org.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

/**
 * 组织服务。
 */
public interface IPartyOrgService {

	/** 用户所属的全部组织 */
	APIResult<List<PartyOrgPo>> findByUserId(String userId);
}
