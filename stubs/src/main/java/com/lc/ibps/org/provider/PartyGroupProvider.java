// Stand-in for the platform org module's user group service (not part of this project): answers from the org tables of stubs-schema.sql.
package com.lc.ibps.org.provider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyGroupService;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.vo.IdKeyVo;

/**
 * 用户组服务。
 */
@Service
public class PartyGroupProvider implements IPartyGroupService {

	private PartyStore partyStore;

	@Autowired
	public void setPartyStore(PartyStore partyStore) {
		this.partyStore = partyStore;
	}

	@Override
	public APIResult<List<PartyGroupPo>> loadByIds(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.findGroups(idKeyVo.getIds()));
		});
	}

	@Override
	public APIResult<List<PartyGroupPo>> loadForBpmnHistoryByIds(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.findGroups(idKeyVo.getIds()));
		});
	}
}
