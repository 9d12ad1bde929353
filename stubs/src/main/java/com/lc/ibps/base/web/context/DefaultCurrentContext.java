// Stand-in for the platform web layer's current-context bean (not part of this project).
package com.lc.ibps.base.web.context;

import org.springframework.stereotype.Component;

import com.lc.ibps.api.base.context.CurrentContext;

/**
 * 当前上下文 Bean，取自 {@link ContextUtil}。
 */
@Component
public class DefaultCurrentContext implements CurrentContext {

	@Override
	public String getCurrentUserId() {
		return ContextUtil.getCurrentUserId();
	}

}
