// Stand-in for the platform org module's employee service (not part of this project): answers from the org tables of stubs-schema.sql.
package com.lc.ibps.org.provider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.constant.EmployeeVar;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.vo.IdKeyVo;

/**
 * 员工服务。
 */
@Service
public class PartyEmployeeProvider implements IPartyEmployeeService {

	private PartyStore partyStore;

	@Autowired
	public void setPartyStore(PartyStore partyStore) {
		this.partyStore = partyStore;
	}

	@Override
	public APIResult<PartyEmployeePo> get(String id) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.getEmployee(id));
		});
	}

	@Override
	public APIResult<List<PartyEmployeePo>> findByIds(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			return APIResult.success(partyStore.findEmployees(idKeyVo.getIds()));
		});
	}

	@Override
	public APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			return APIResult.success(toMap(partyStore.findEmployees(idKeyVo.getIds())));
		});
	}

	@Override
	public APIResult<Map<String, Map<String, String>>> transferWithAttr(IdKeyVo idKeyVo) {
		return APIResult.call(() -> {
			return APIResult.success(toMap(partyStore.findEmployees(idKeyVo.getIds())));
		});
	}

	private Map<String, Map<String, String>> toMap(List<PartyEmployeePo> employees) {
		Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
		for (PartyEmployeePo employee : employees) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put(EmployeeVar.ID.getKey(), employee.getId());
			map.put(EmployeeVar.NAME.getKey(), employee.getName());
			map.put(EmployeeVar.TYPE.getKey(), PartyStore.EMPLOYEE);
			map.put(EmployeeVar.MOBILE.getKey(), employee.getMobile());
			map.put(EmployeeVar.MAIL.getKey(), employee.getEmail());
			map.put(EmployeeVar.WECHAT.getKey(), employee.getWcAccount());
			map.put(EmployeeVar.DING_TALK.getKey(), employee.getDdAccount());
			result.put(employee.getId(), map);
		}
		return result;
	}
}
