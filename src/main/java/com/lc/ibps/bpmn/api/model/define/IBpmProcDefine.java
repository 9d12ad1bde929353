/*
 * The contract for the parsed node model of a process definition, generic over its extension type.
 * Each embedded sub-process is modelled as its own instance, which reaches its enclosing
 * definition through getParentBpmProcDefine.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * 流程定义的节点模型（由引擎 BPMN 解析而来）。
 * <pre>
 * getProcDefineId()：BPM 定义ID；内嵌子流程的子定义为子流程元素ID。
 * </pre>
 *
 * @param <T> 扩展定义类型
 */
public interface IBpmProcDefine<T extends IBpmProcExtendDefine> extends Serializable {

	String getProcDefineId();

	String getProcDefineKey();

	String getProcDefineName();

	/** 所有节点（不含内嵌子流程内部节点） */
	List<IBpmNodeDefine> getBpmNodeDefineList();

	IBpmNodeDefine getStartEvent();

	List<IBpmNodeDefine> getEndEvents();

	T getBpmProcExtendDefine();

	/** 父定义（内嵌子流程时），否则为null */
	@SuppressWarnings("rawtypes")
	IBpmProcDefine getParentBpmProcDefine();
}
