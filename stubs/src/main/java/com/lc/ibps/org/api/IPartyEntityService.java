// Stand-in for the platform org module's party entity service API (not part of this project).
package com.lc.ibps.org.api;

import java.util.List;
import java.util.Map;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.vo.IdKeyVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

/**
 * 参与者实体服务（组织、岗位、角色、用户组、员工）。
 */
public interface IPartyEntityService {

	/** 任意类型的实体 */
	APIResult<List<PartyEntityPo>> findByIds(IdKeyVo idKeyVo);

	/** 指定类型（idKeyVo.partyType，空时任意类型）的实体 */
	APIResult<List<PartyEntityPo>> findByIdsPartyType(IdKeyVo idKeyVo);

	/** 实体，partyType为空时任意类型；不存在时数据为null */
	APIResult<PartyEntityPo> getByIdPartyType(String id, String partyType);

	/** 用户所属的组织、岗位、角色；变量 userGroupList 为其用户组（PartyGroupPo） */
	APIResult<List<PartyEntityPo>> findAllByUserId(String userId);

	/** ID → {name, alias}，包含每个请求的ID */
	APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo);

	/** 翻译实体名称、类型名称，可展开为用户 */
	APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo transVo);
}
