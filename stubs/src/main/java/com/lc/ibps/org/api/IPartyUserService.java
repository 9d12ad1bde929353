// Stand-in for the platform org module's user service API (not part of this project).
package com.lc.ibps.org.api;

import java.util.List;
import java.util.Map;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.PartyTransferRequestVo;
import com.lc.ibps.org.vo.PartyTransferResponseVo;
import com.lc.ibps.org.vo.PartyVo;

/**
 * 用户服务。
 */
public interface IPartyUserService {

	/** 用户，不存在时数据为null */
	APIResult<PartyUserPo> get(String userId);

	/** 各参与者的用户，键为 id:type */
	APIResult<Map<String, List<DefaultPartyUserPo>>> findByPartys(List<PartyVo> partys);

	/** 各组织的负责人，键为组织ID */
	APIResult<Map<String, List<DefaultPartyUserPo>>> findByOrgManagers(List<String> orgIds);

	/** 一次查询用户组、参与者的用户和组织负责人 */
	APIResult<PartyTransferResponseVo> partyTransfer(PartyTransferRequestVo request);
}
