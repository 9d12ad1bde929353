/*
 * Describes one process variable declared for a node.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 流程变量定义。
 */
public interface IBpmVariableDefine extends Serializable {

	String getNodeId();

	void setNodeId(String nodeId);

	String getName();

	void setName(String name);

	String getKey();

	void setKey(String key);

	/** 数据类型：string、int、float、double、date 等 */
	String getDataType();

	void setDataType(String dataType);

	Object getDefaultVal();

	void setDefaultVal(Object defaultVal);

	/**
	 * Reads the flag back as a primitive, while setRequired takes a Boolean, so each
	 * implementation decides what a null passed in reads back as.
	 */
	boolean isRequired();

	void setRequired(Boolean required);

	String getDescription();

	void setDescription(String description);
}
