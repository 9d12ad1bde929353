// Stand-in for the platform's tenant utility (not part of this project).
package com.lc.ibps.base.db.tenant.utils;

/**
 * 多租户开关与租户数据源。本服务不启用多租户。
 */
public class TenantUtil {

	public static final String PROVIDER_ID = "ibps";

	private TenantUtil() {
	}

	public static boolean isTenantEnabled() {
		return false;
	}

	public static String getProviderId() {
		return PROVIDER_ID;
	}

	/**
	 * SCHEMA 隔离模式下的租户数据源。
	 */
	public static class TenantSchemaUtil {

		private TenantSchemaUtil() {
		}

		/** 租户的真实数据源别名；单数据源、不分租户时为 null。 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			return null;
		}

	}

}
