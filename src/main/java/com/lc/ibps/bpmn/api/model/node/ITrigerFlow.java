package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 节点触发流程配置。
 */
public interface ITrigerFlow extends Serializable {

	/** 触发的按钮动作（按钮编码或别名） */
	String getAction();
}
