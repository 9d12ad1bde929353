/*
 * Serializable IBpmPluginContext that carries a plugin definition, the raw designer json string
 * and a list of UserAssignRule entries. Neither constructor parses the json into rules. The
 * two-argument constructor sets only the definition and json and leaves ruleList as the empty list
 * from its initializer. Callers fill that list through the list returned by getRuleList, or
 * replace it with setRuleList.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.context;

import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点人员分配插件上下文（json 为人员规则）
 */
public class UserAssignPluginContext implements IBpmPluginContext, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/** 插件定义 */
	private IBpmPluginDefine bpmPluginDefine;
	/** 插件配置的 json（设计器数据） */
	private String json;
	/** 人员规则 */
	private List<UserAssignRule> ruleList = new ArrayList<UserAssignRule>();

	/**
	 * Leaves the definition and json null; ruleList is still the empty ArrayList.
	 */
	public UserAssignPluginContext() {
	}

	public UserAssignPluginContext(IBpmPluginDefine bpmPluginDefine, String json) {
		this.bpmPluginDefine = bpmPluginDefine;
		this.json = json;
	}

	@Override
	public IBpmPluginDefine getBpmPluginDefine() {
		return bpmPluginDefine;
	}

	public void setBpmPluginDefine(IBpmPluginDefine bpmPluginDefine) {
		this.bpmPluginDefine = bpmPluginDefine;
	}

	@Override
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public List<UserAssignRule> getRuleList() {
		return ruleList;
	}

	public void setRuleList(List<UserAssignRule> ruleList) {
		this.ruleList = ruleList;
	}
}
