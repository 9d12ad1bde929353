/*
 * Carries one calculation item's define together with its raw json. getUserQueryPluginClass always
 * answers DefaultUserCalcPlugin, and that is how the identity service finds the plugin for these
 * items, falling back to a new instance when no bean is registered. The no-argument constructor
 * and setters allow the context to be filled after creation.
 */
package com.lc.ibps.bpmn.activiti.identity;

import java.io.Serializable;

import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

/**
 * 人员计算插件上下文：人员规则中的一项，计算由 {@link DefaultUserCalcPlugin} 完成。
 */
public class UserCalcPluginContext implements IBpmPluginContext, IUserQueryPluginContext, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as UserCalcPluginDefine so logicCal and extract stay reachable; the getter exposes it
	 * through the generic interface.
	 */
	private UserCalcPluginDefine bpmPluginDefine;
	private String json;

	public UserCalcPluginContext() {
	}

	public UserCalcPluginContext(UserCalcPluginDefine bpmPluginDefine, String json) {
		this.bpmPluginDefine = bpmPluginDefine;
		this.json = json;
	}

	@Override
	public IBpmPluginDefine getBpmPluginDefine() {
		return bpmPluginDefine;
	}

	public void setBpmPluginDefine(UserCalcPluginDefine bpmPluginDefine) {
		this.bpmPluginDefine = bpmPluginDefine;
	}

	@Override
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	@Override
	public Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass() {
		return DefaultUserCalcPlugin.class;
	}

}
