package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

/**
 * 可以查询人员的插件上下文（如流程通知）。
 *
 */
public interface IUserQueryPluginContext {

	/**
	 * 查询人员的插件类（Spring bean 的类型）。
	 *
	 * @return 插件类
	 */
	Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass();

}
