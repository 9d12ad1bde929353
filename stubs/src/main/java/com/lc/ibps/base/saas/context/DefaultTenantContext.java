// Stand-in for the platform's tenant context bean (not part of this project).
package com.lc.ibps.base.saas.context;

import org.springframework.stereotype.Component;

import com.lc.ibps.base.framework.ITenantContext;

/**
 * 租户上下文 Bean，取当前线程的租户。
 */
@Component
public class DefaultTenantContext implements ITenantContext {

	@Override
	public String getCurrentTenantId() {
		return TenantContext.getCurrentTenantId();
	}

}
