/*
 * Pairs a ServicePluginDefine with the designer JSON it came from. Unlike ProcNotifyPluginContext,
 * it does not implement IUserQueryPluginContext, so UserAssignRuleQueryHelper.queryRule skips it.
 */
package com.lc.ibps.bpmn.plugin.execution.services.context;

import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.execution.services.def.ServicePluginDefine;

/**
 * 服务节点插件上下文
 */
public class ServicePluginContext implements IBpmPluginContext, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** 插件定义 */
	private ServicePluginDefine bpmPluginDefine;
	/** 插件配置的 json（设计器数据） */
	private String json;

	public ServicePluginContext() {
	}

	public ServicePluginContext(ServicePluginDefine bpmPluginDefine, String json) {
		this.bpmPluginDefine = bpmPluginDefine;
		this.json = json;
	}

	@Override
	public IBpmPluginDefine getBpmPluginDefine() {
		return bpmPluginDefine;
	}

	/**
	 * The setter is typed to ServicePluginDefine, while getBpmPluginDefine returns the value as
	 * IBpmPluginDefine.
	 */
	public void setBpmPluginDefine(ServicePluginDefine bpmPluginDefine) {
		this.bpmPluginDefine = bpmPluginDefine;
	}

	@Override
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
