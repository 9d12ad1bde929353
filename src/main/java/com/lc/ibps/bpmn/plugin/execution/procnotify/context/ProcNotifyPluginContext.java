/*
 * Pairs a ProcNotifyPluginDefine with the designer JSON it came from. Because it implements
 * IUserQueryPluginContext, UserAssignRuleQueryHelper.queryRule treats it as a user-calc context,
 * and UserAssignRuleParser can read its JSON back for the designer.
 */
package com.lc.ibps.bpmn.plugin.execution.procnotify.context;

import com.lc.ibps.bpmn.activiti.identity.DefaultUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.execution.procnotify.def.ProcNotifyPluginDefine;

/**
 * 流程（节点）通知插件上下文
 */
public class ProcNotifyPluginContext implements IBpmPluginContext, IUserQueryPluginContext, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** 插件定义 */
	private ProcNotifyPluginDefine bpmPluginDefine;
	/** 插件配置的 json（设计器数据） */
	private String json;

	public ProcNotifyPluginContext() {
	}

	public ProcNotifyPluginContext(ProcNotifyPluginDefine bpmPluginDefine, String json) {
		this.bpmPluginDefine = bpmPluginDefine;
		this.json = json;
	}

	@Override
	public IBpmPluginDefine getBpmPluginDefine() {
		// The define is returned under the interface type. Code that needs the notify map has to
		// cast it back to ProcNotifyPluginDefine.
		return bpmPluginDefine;
	}

	public void setBpmPluginDefine(ProcNotifyPluginDefine bpmPluginDefine) {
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
		// Always returns DefaultUserCalcPlugin.class. UserAssignRuleQueryHelper.queryRule
		// therefore looks up that plugin for this context and passes it this context's
		// ProcNotifyPluginDefine.
		return DefaultUserCalcPlugin.class;
	}
}
