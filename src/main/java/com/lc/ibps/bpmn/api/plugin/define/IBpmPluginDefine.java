package com.lc.ibps.bpmn.api.plugin.define;

/**
 * 流程插件定义（由插件上下文从流程定义的插件配置解析而来）。
 *
 */
public interface IBpmPluginDefine {

}
