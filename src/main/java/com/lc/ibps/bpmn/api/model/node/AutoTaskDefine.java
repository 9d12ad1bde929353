/*
 * The node definition for automatic tasks, adding one plugin context and an optional plugin
 * definition to BaseNodeDefine. Setting the context also registers it in the inherited plugin
 * context list, so getPluginContext can find it by type. The plugin definition falls back to the
 * context's own definition.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 自动任务节点（服务任务、消息发送、消息接收）：由一个执行插件完成。
 */
public class AutoTaskDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 自动任务的插件上下文 */
	private IBpmPluginContext autoTaskBpmPluginContext;
	/** 自动任务的插件定义 */
	private IBpmPluginDefine autoTaskBpmPluginDefine;

	public AutoTaskDefine() {
	}

	public IBpmPluginContext getAutoTaskBpmPluginContext() {
		return autoTaskBpmPluginContext;
	}

	/**
	 * 设置自动任务的插件上下文，同时登记为节点的插件上下文（getPluginContext 可按类型取到）。
	 */
	public void setAutoTaskBpmPluginContext(IBpmPluginContext autoTaskBpmPluginContext) {
		this.autoTaskBpmPluginContext = autoTaskBpmPluginContext;
		// The contains check stops the same context from being added twice when it is set again;
		// replacing the context does not remove an earlier one from the list, and a null clears
		// only this field.
		if (autoTaskBpmPluginContext != null && !getBpmPluginContextList().contains(autoTaskBpmPluginContext)) {
			addBpmPluginContext(autoTaskBpmPluginContext);
		}
	}

	/**
	 * 自动任务的插件定义；未单独设置时取插件上下文的定义。
	 */
	public IBpmPluginDefine getAutoTaskBpmPluginDefine() {
		// An explicitly set definition takes precedence over the context's definition; null is
		// returned only when both are null.
		if (autoTaskBpmPluginDefine == null && autoTaskBpmPluginContext != null) {
			return autoTaskBpmPluginContext.getBpmPluginDefine();
		}
		return autoTaskBpmPluginDefine;
	}

	public void setAutoTaskBpmPluginDefine(IBpmPluginDefine autoTaskBpmPluginDefine) {
		this.autoTaskBpmPluginDefine = autoTaskBpmPluginDefine;
	}
}
