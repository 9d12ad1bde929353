/*
 * Embedded sub-process node. It holds the nested process definition and two multi-instance flags,
 * both false by default, and fixes its type to SUBPROCESS.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;

/**
 * 内嵌子流程节点。
 */
public class SubProcNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 子流程的定义（其 getProcDefineId 为子流程元素ID，父定义为所在流程） */
	private IBpmProcDefine<IBpmProcExtendDefine> bpmChildProcDefine;
	private boolean parallel = false;
	private boolean supportMuliInstance = false;

	public SubProcNodeDefine() {
		setType(NodeType.SUBPROCESS);
	}

	/**
	 * Returns null until setBpmChildProcDefine is called; the constructor does not create a child
	 * definition.
	 */
	public IBpmProcDefine<IBpmProcExtendDefine> getBpmChildProcDefine() {
		return bpmChildProcDefine;
	}

	/**
	 * Stores the reference it is given, so the child definition object is shared with the caller.
	 */
	public void setBpmChildProcDefine(IBpmProcDefine<IBpmProcExtendDefine> bpmChildProcDefine) {
		this.bpmChildProcDefine = bpmChildProcDefine;
	}

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public boolean supportMuliInstance() {
		return supportMuliInstance;
	}

	public void setSupportMuliInstance(boolean supportMuliInstance) {
		this.supportMuliInstance = supportMuliInstance;
	}
}
