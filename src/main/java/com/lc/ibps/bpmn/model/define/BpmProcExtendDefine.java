/*
 * Holds the extended, non-BPMN parts of a process definition as mutable bean properties. The
 * attributes and the three lists start as empty objects, so readers need no null checks unless a
 * setter passes null, while the business object and both forms start null. getBpmPluginContext
 * scans the plugin list for a context of a requested class.
 */
package com.lc.ibps.bpmn.model.define;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * 流程定义的扩展部分：业务对象、表单、扩展属性、变量、表单意见、流程级插件
 */
public class BpmProcExtendDefine implements IBpmProcExtendDefine {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means the process has no business object, and the start listener then saves no business
	 * data.
	 */
	private ProcBoDefine boDefine;
	private IExtForm globalForm;
	private IForm instForm;
	/**
	 * Defaults to an empty object so notify type lookups on the process level find attributes even
	 * when none were configured.
	 */
	private BpmDefineAttributes extendAttributes = new BpmDefineAttributes();
	private List<IBpmVariableDefine> varList = new ArrayList<IBpmVariableDefine>();
	private List<ProcFormOpinion> formOpinionList = new ArrayList<ProcFormOpinion>();
	private List<IBpmPluginContext> bpmPluginContextList = new ArrayList<IBpmPluginContext>();
	/** 执行人为空时跳过任务 */
	private boolean skipExecutorEmpty = false;

	@Override
	public ProcBoDefine getBoDefine() {
		return boDefine;
	}

	public void setBoDefine(ProcBoDefine boDefine) {
		this.boDefine = boDefine;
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

	@Override
	public BpmDefineAttributes getExtendAttributes() {
		return extendAttributes;
	}

	public void setExtendAttributes(BpmDefineAttributes extendAttributes) {
		this.extendAttributes = extendAttributes;
	}

	public List<IBpmVariableDefine> getVarList() {
		return varList;
	}

	public void setVarList(List<IBpmVariableDefine> varList) {
		this.varList = varList;
	}

	public List<ProcFormOpinion> getFormOpinionList() {
		return formOpinionList;
	}

	public void setFormOpinionList(List<ProcFormOpinion> formOpinionList) {
		this.formOpinionList = formOpinionList;
	}

	public List<IBpmPluginContext> getBpmPluginContextList() {
		return bpmPluginContextList;
	}

	public void setBpmPluginContextList(List<IBpmPluginContext> bpmPluginContextList) {
		this.bpmPluginContextList = bpmPluginContextList;
	}

	/**
	 * 取指定类型的流程级插件上下文，没有时返回 null
	 */
	public IBpmPluginContext getBpmPluginContext(Class<? extends IBpmPluginContext> clazz) {
		// Only a setter can make the list null; in that case no context is found.
		if (bpmPluginContextList == null) {
			return null;
		}
		for (IBpmPluginContext context : bpmPluginContextList) {
			// Uses isInstance, so subclasses match and the first matching entry in list order
			// wins. Asking for a supertype returns the earliest compatible context.
			if (clazz.isInstance(context)) {
				return context;
			}
		}
		return null;
	}

	public boolean isSkipExecutorEmpty() {
		return skipExecutorEmpty;
	}

	public void setSkipExecutorEmpty(boolean skipExecutorEmpty) {
		this.skipExecutorEmpty = skipExecutorEmpty;
	}
}
