package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 流程插件上下文：流程或节点上的一个插件配置。
 *
 */
public interface IBpmPluginContext {

	/**
	 * 插件定义。
	 *
	 * @return 插件定义
	 */
	IBpmPluginDefine getBpmPluginDefine();

	/**
	 * 插件配置的JSON。
	 *
	 * @return JSON
	 */
	String getJson();

}
