// Stand-in for the platform org module's party entity service (not part of this project): answers from the org tables of stubs-schema.sql.
package com.lc.ibps.org.provider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.vo.IdKeyVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo.TransExecuteObjectVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo.TransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;
import com.lc.ibps.org.vo.PartyEntityTransVo.TransVo;

/**
 * 参与者实体服务。
 */
@Service
public class PartyEntityProvider implements IPartyEntityService {

	private PartyStore partyStore;

	@Autowired
	public void setPartyStore(PartyStore partyStore) {
		this.partyStore = partyStore;
	}

	@Override
	public APIResult<List<PartyEntityPo>> findByIds(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.findEntities(idKeyVo.getIds(), null));
		});
	}

	@Override
	public APIResult<List<PartyEntityPo>> findByIdsPartyType(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.findEntities(idKeyVo.getIds(), idKeyVo.getPartyType()));
		});
	}

	@Override
	public APIResult<PartyEntityPo> getByIdPartyType(String id, String partyType) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.getEntity(id, partyType));
		});
	}

	@Override
	public APIResult<List<PartyEntityPo>> findAllByUserId(String userId) {
		return APIResult.call(() -> {
			APIResult<List<PartyEntityPo>> result = APIResult.success(partyStore.findEntitiesOfUser(userId, PartyStore.ORG, PartyStore.POSITION, PartyStore.ROLE));
			List<PartyGroupPo> groups = new ArrayList<PartyGroupPo>();
			for (PartyEntityPo entity : partyStore.findEntitiesOfUser(userId, PartyStore.GROUP)) {
				groups.add(partyStore.toGroup(entity));
			}
			result.addVariable("userGroupList", groups);
			return result;
		});
	}

	@Override
	public APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
			if (idKeyVo.getIds() == null) {
				return APIResult.success(result);
			}
			Map<String, PartyEntityPo> entities = new LinkedHashMap<String, PartyEntityPo>();
			for (PartyEntityPo entity : partyStore.findEntities(idKeyVo.getIds(), idKeyVo.getPartyType())) {
				entities.put(entity.getId(), entity);
			}
			for (String id : idKeyVo.getIds()) {
				PartyEntityPo entity = entities.get(id);
				Map<String, String> map = new LinkedHashMap<String, String>();
				// 未知的ID也返回（名称即ID），调用方按ID直接取值
				map.put("name", entity == null ? id : entity.getName());
				map.put("alias", entity == null || entity.getAlias() == null ? "" : entity.getAlias());
				result.put(id, map);
			}
			return APIResult.success(result);
		});
	}

	@Override
	public APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo transVo) {
		return APIResult.call(() -> {
			PartyEntityTransResultVo result = new PartyEntityTransResultVo();
			if (transVo == null || transVo.getTrans() == null) {
				return APIResult.success(result);
			}
			for (TransVo trans : transVo.getTrans()) {
				result.addTransResultVo(trans(trans));
			}
			return APIResult.success(result);
		});
	}

	private TransResultVo trans(TransVo trans) {
		TransResultVo resultVo = new TransResultVo(trans.getKey());
		List<String> removeIds = trans.getRemoveIds() == null ? new ArrayList<String>() : trans.getRemoveIds();
		List<String> names = new ArrayList<String>();
		Set<String> typeNames = new LinkedHashSet<String>();
		Map<String, TransExecuteObjectVo> users = new LinkedHashMap<String, TransExecuteObjectVo>();
		if (trans.getTransMap() != null) {
			for (Map.Entry<String, String> entry : trans.getTransMap().entrySet()) {
				String id = entry.getKey();
				String type = entry.getValue();
				boolean employee = PartyStore.EMPLOYEE.equals(type);
				if (employee && removeIds.contains(id)) {
					continue;
				}
				PartyEntityPo entity = partyStore.getEntity(id, employee ? PartyStore.EMPLOYEE : null);
				if (entity == null) {
					continue;
				}
				// 组织负责人：实体为组织，展开为其负责人
				String partyType = PartyStore.ORG_MANAGER.equals(type) ? type : entity.getPartyType();
				names.add(entity.getName());
				typeNames.add(PartyStore.typeLabel(partyType));
				if (trans.isAttributeState()) {
					for (DefaultPartyUserPo user : partyStore.findUsersOfParty(partyType, id)) {
						if (!removeIds.contains(user.getId()) && !users.containsKey(user.getId())) {
							users.put(user.getId(), new TransExecuteObjectVo(user.getId(), user.getFullname(), user.getStatus()));
						}
					}
				}
			}
		}
		resultVo.setQueryName(String.join(",", names));
		resultVo.setQueryTypeName(String.join(",", typeNames));
		resultVo.setTransResultObjectVos(new ArrayList<TransExecuteObjectVo>(users.values()));
		return resultVo;
	}
}
