// Stand-in for the platform framework's tenant context interface (not part of this project).
package com.lc.ibps.base.framework;

/**
 * 租户上下文（以 Bean 注入）。
 */
public interface ITenantContext {

	String getCurrentTenantId();

}
