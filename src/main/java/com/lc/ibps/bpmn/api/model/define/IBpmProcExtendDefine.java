package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;

/**
 * 流程扩展定义（业务对象、流程属性等）。
 */
public interface IBpmProcExtendDefine extends Serializable {

	/** 流程绑定的业务对象 */
	ProcBoDefine getBoDefine();

	/** 流程属性 */
	BpmDefineAttributes getExtendAttributes();
}
