// Stand-in for the platform org module's user service (not part of this project): answers from the org tables of stubs-schema.sql.
package com.lc.ibps.org.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.PartyTransferRequestVo;
import com.lc.ibps.org.vo.PartyTransferResponseVo;
import com.lc.ibps.org.vo.PartyVo;

/**
 * 用户服务。
 */
@Service
public class PartyUserProvider implements IPartyUserService {

	private PartyStore partyStore;

	@Autowired
	public void setPartyStore(PartyStore partyStore) {
		this.partyStore = partyStore;
	}

	@Override
	public APIResult<PartyUserPo> get(String userId) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.getUser(userId));
		});
	}

	@Override
	public APIResult<Map<String, List<DefaultPartyUserPo>>> findByPartys(List<PartyVo> partys) {
		return APIResult.call(() -> {
			return APIResult.success(usersOfPartys(partys));
		});
	}

	@Override
	public APIResult<Map<String, List<DefaultPartyUserPo>>> findByOrgManagers(List<String> orgIds) {
		return APIResult.call(() -> {
			return APIResult.success(managersOfOrgs(orgIds));
		});
	}

	@Override
	public APIResult<PartyTransferResponseVo> partyTransfer(PartyTransferRequestVo request) {
		return APIResult.call(() -> {
			PartyTransferResponseVo response = new PartyTransferResponseVo();
			if (request.getGroupIds() != null) {
				Map<String, PartyGroupPo> groupInfoMap = new HashMap<String, PartyGroupPo>();
				for (PartyGroupPo group : partyStore.findGroups(request.getGroupIds())) {
					groupInfoMap.put(group.getId(), group);
				}
				response.setGroupInfoMap(groupInfoMap);
			}
			response.setPartyInfoMap(usersOfPartys(request.getPartys()));
			response.setOrgManagerInfoMap(managersOfOrgs(request.getOrgManagerIds()));
			return APIResult.success(response);
		});
	}

	private Map<String, List<DefaultPartyUserPo>> usersOfPartys(List<PartyVo> partys) {
		Map<String, List<DefaultPartyUserPo>> result = new HashMap<String, List<DefaultPartyUserPo>>();
		if (partys == null) {
			return result;
		}
		for (PartyVo party : partys) {
			if (party == null || party.getId() == null) {
				continue;
			}
			result.put(party.getKey(), partyStore.findUsersOfParty(party.getType(), party.getId()));
		}
		return result;
	}

	private Map<String, List<DefaultPartyUserPo>> managersOfOrgs(List<String> orgIds) {
		Map<String, List<DefaultPartyUserPo>> result = new HashMap<String, List<DefaultPartyUserPo>>();
		if (orgIds == null) {
			return result;
		}
		for (String orgId : orgIds) {
			result.put(orgId, partyStore.findUsersOfParty(PartyStore.ORG_MANAGER, orgId));
		}
		return result;
	}
}
