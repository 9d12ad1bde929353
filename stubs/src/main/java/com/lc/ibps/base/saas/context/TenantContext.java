// Stand-in for the platform's SaaS tenant context (not part of this project).
package com.lc.ibps.base.saas.context;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 当前线程的租户上下文。多租户关闭时，当前租户为主租户 "-999"。
 */
public class TenantContext {

	/** 主租户ID。 */
	public static final String MAIN_TENANT_ID = "-999";

	private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<String>();
	private static final ThreadLocal<String> DS_ALIAS = new ThreadLocal<String>();
	private static final ThreadLocal<String> TOKEN = new ThreadLocal<String>();
	private static final ThreadLocal<Object> FORCE_TENANT = new ThreadLocal<Object>();

	private TenantContext() {
	}

	/**
	 * 当前租户：强制租户对象的ID，否则线程上设置的租户，否则主租户。
	 */
	public static String getCurrentTenantId() {
		String forced = idOf(FORCE_TENANT.get());
		if (forced != null) {
			return forced;
		}
		String tenantId = TENANT_ID.get();
		return tenantId == null || tenantId.trim().isEmpty() ? MAIN_TENANT_ID : tenantId;
	}

	public static void setCurrentTenantId(String tenantId) {
		if (tenantId == null) {
			TENANT_ID.remove();
		} else {
			TENANT_ID.set(tenantId);
		}
	}

	private static String idOf(Object tenant) {
		if (tenant == null) {
			return null;
		}
		if (tenant instanceof String) {
			return (String) tenant;
		}
		if (tenant instanceof Map) {
			Object id = ((Map<?, ?>) tenant).get("id");
			return id == null ? null : id.toString();
		}
		try {
			Method method = tenant.getClass().getMethod("getId");
			Object id = method.invoke(tenant);
			return id == null ? null : id.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 临时指定租户对象（定时任务按租户执行时使用）。 */
	public static void forceTenantObject(Object tenant) {
		if (tenant == null) {
			FORCE_TENANT.remove();
		} else {
			FORCE_TENANT.set(tenant);
		}
	}

	public static Object getForceTenantObject() {
		return FORCE_TENANT.get();
	}

	public static void clearForceTenantObject() {
		FORCE_TENANT.remove();
	}

	public static String getTenantDsAlias() {
		return DS_ALIAS.get();
	}

	public static void setTenantDsAlias(String dsAlias) {
		if (dsAlias == null) {
			DS_ALIAS.remove();
		} else {
			DS_ALIAS.set(dsAlias);
		}
	}

	public static String getTenantToken() {
		return TOKEN.get();
	}

	public static void setTenantToken(String token) {
		if (token == null) {
			TOKEN.remove();
		} else {
			TOKEN.set(token);
		}
	}

	public static void clearTenantToken() {
		TOKEN.remove();
	}

	/** 清除当前线程的全部租户信息。 */
	public static void clear() {
		TENANT_ID.remove();
		DS_ALIAS.remove();
		TOKEN.remove();
		FORCE_TENANT.remove();
	}

}
