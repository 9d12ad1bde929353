// Stand-in for the platform's tenant query utility (not part of this project).
package com.lc.ibps.base.db.tenant.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 租户查询。本服务不启用多租户：没有其它已审核的租户，只有主租户。
 */
public class TenantQueryUtil {

	private TenantQueryUtil() {
	}

	/** 已审核通过、开通流程的租户（可修改的列表，每项带 id）；不启用多租户时为空。 */
	@SuppressWarnings("rawtypes")
	public static List<Map> findAllPassed4Bpm() {
		return new ArrayList<Map>();
	}

	/** 租户对象（Map，带 id）；给 TenantContext.forceTenantObject 用。 */
	public static Map<String, Object> get(String tenantId) {
		if (tenantId == null) {
			return null;
		}
		Map<String, Object> tenant = new HashMap<String, Object>();
		tenant.put("id", tenantId);
		tenant.put("main", TenantContext.MAIN_TENANT_ID.equals(tenantId));
		return tenant;
	}

}
