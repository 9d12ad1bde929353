/*
 * Carries settings that apply to a whole process definition: the bound ProcBoDefine, the global
 * and instance forms, form opinions, attributes, variables, and JSON strings for notifications,
 * plugin extensions and auto-start. It has no logic. Getters return the stored references, so
 * callers share and can mutate the same lists.
 */
package com.lc.ibps.bpmn.model.setting;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;

import java.util.List;

/**
 * <pre> 
 * 描述： 流程定义全局配置。
 * </pre>
 */
public class BpmDefineGlobal {
	// ID。
	private String id;
	/**
	 * The ProcBoDefine for the whole process, kept by reference without copying.
	 */
	private ProcBoDefine bo;
	private IExtForm globalForm; // 全局表单配置项。
	private IForm instForm; // 实例化分配表单。
	private List<ProcFormOpinion> formOpinionList; // 表单意见列表。
	private List<Attribute> attributes; // 流程属性。
	private List<IBpmVariableDefine> variables; // 流程变量。
	private String procNotify; // 通知配置JSON
	private String pluginJson; // 流程扩展属性表JSON
	
	/**
	 * Kept as a raw string; nothing here parses or validates it.
	 */
	private String autoStart; // 自动启动配置

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public ProcBoDefine getBo() {
		return bo;
	}
	
	public void setBo(ProcBoDefine bo) {
		this.bo = bo;
	}
	
	public IExtForm getGlobalForm() {
		return globalForm;
	}
	
	public void setGlobalForm(IExtForm globalForm) {
		this.globalForm = globalForm;
	}
	
	public IForm getInstForm() {
		return instForm;
	}
	
	public void setInstForm(IForm instForm) {
		this.instForm = instForm;
	}

	public List<ProcFormOpinion> getFormOpinionList() {
		return formOpinionList;
	}
	
	public void setFormOpinionList(List<ProcFormOpinion> formOpinionList) {
		this.formOpinionList = formOpinionList;
	}
	
	public List<Attribute> getAttributes() {
		return attributes;
	}
	
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public List<IBpmVariableDefine> getVariables() {
		return variables;
	}

	public void setVariables(List<IBpmVariableDefine> variables) {
		this.variables = variables;
	}

	public String getProcNotify() {
		return procNotify;
	}

	public void setProcNotify(String procNotify) {
		this.procNotify = procNotify;
	}

	public String getPluginJson() {
		return pluginJson;
	}

	public void setPluginJson(String pluginJson) {
		this.pluginJson = pluginJson;
	}

	public String getAutoStart() {
		return autoStart;
	}

	public void setAutoStart(String autoStart) {
		this.autoStart = autoStart;
	}

}
