// Stand-in for the platform org module's user group service API (not part of this project).
package com.lc.ibps.org.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.vo.IdKeyVo;

/**
 * 用户组服务。
 */
public interface IPartyGroupService {

	/** 用户组及其成员 */
	APIResult<List<PartyGroupPo>> loadByIds(IdKeyVo idKeyVo);

	/** 用户组及其成员（流程审批历史用） */
	APIResult<List<PartyGroupPo>> loadForBpmnHistoryByIds(IdKeyVo idKeyVo);
}
