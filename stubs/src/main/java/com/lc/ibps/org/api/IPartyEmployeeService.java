// Stand-in for the platform org module's employee service API (not part of this project).
package com.lc.ibps.org.api;

import java.util.List;
import java.util.Map;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.vo.IdKeyVo;

/**
 * 员工服务。
 */
public interface IPartyEmployeeService {

	/** 员工，不存在时数据为null */
	APIResult<PartyEmployeePo> get(String id);

	APIResult<List<PartyEmployeePo>> findByIds(IdKeyVo idKeyVo);

	/** 员工ID → 员工信息（键见 EmployeeVar） */
	APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo);

	/** 同 transfer，含扩展属性（钉钉、微信账号） */
	APIResult<Map<String, Map<String, String>>> transferWithAttr(IdKeyVo idKeyVo);
}
