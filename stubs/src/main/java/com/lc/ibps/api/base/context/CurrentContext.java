// Stand-in for the platform API's current-context bean interface (not part of this project).
package com.lc.ibps.api.base.context;

/**
 * 当前上下文（当前用户等），以 Bean 的方式注入。
 */
public interface CurrentContext {

	String getCurrentUserId();

}
