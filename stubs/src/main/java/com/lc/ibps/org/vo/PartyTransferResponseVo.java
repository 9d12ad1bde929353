// Stand-in for the platform org module's merged transfer response (not part of this project).
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;

/**
 * 合并查询结果：用户组（按组ID）、参与者的用户（按 id:type）、组织负责人（按组织ID）。
 */
public class PartyTransferResponseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, PartyGroupPo> groupInfoMap = new HashMap<String, PartyGroupPo>();
	private Map<String, List<DefaultPartyUserPo>> partyInfoMap = new HashMap<String, List<DefaultPartyUserPo>>();
	private Map<String, List<DefaultPartyUserPo>> orgManagerInfoMap = new HashMap<String, List<DefaultPartyUserPo>>();

	public Map<String, PartyGroupPo> getGroupInfoMap() {
		return groupInfoMap;
	}

	public void setGroupInfoMap(Map<String, PartyGroupPo> groupInfoMap) {
		this.groupInfoMap = groupInfoMap;
	}

	public Map<String, List<DefaultPartyUserPo>> getPartyInfoMap() {
		return partyInfoMap;
	}

	public void setPartyInfoMap(Map<String, List<DefaultPartyUserPo>> partyInfoMap) {
		this.partyInfoMap = partyInfoMap;
	}

	public Map<String, List<DefaultPartyUserPo>> getOrgManagerInfoMap() {
		return orgManagerInfoMap;
	}

	public void setOrgManagerInfoMap(Map<String, List<DefaultPartyUserPo>> orgManagerInfoMap) {
		this.orgManagerInfoMap = orgManagerInfoMap;
	}
}
