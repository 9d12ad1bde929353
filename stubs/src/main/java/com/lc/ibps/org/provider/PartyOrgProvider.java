// Stand-in for the platform org module's organisation service (not part of this project): answers from the org tables of stubs-schema.sql.
package com.lc.ibps.org.provider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyOrgService;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

/**
 * 组织服务。
 */
@Service
public class PartyOrgProvider implements IPartyOrgService {

	private PartyStore partyStore;

	@Autowired
	public void setPartyStore(PartyStore partyStore) {
		this.partyStore = partyStore;
	}

	@Override
	public APIResult<List<PartyOrgPo>> findByUserId(String userId) {
		return APIResult.call(() -> {
			List<PartyOrgPo> orgs = new ArrayList<PartyOrgPo>();
			for (PartyEntityPo entity : partyStore.findEntitiesOfUser(userId, PartyStore.ORG)) {
				PartyOrgPo org = new PartyOrgPo(entity.getId(), entity.getName(), entity.getAlias());
				org.setParentId(entity.getParentId());
				orgs.add(org);
			}
			return APIResult.success(orgs);
		});
	}
}
