/*
 * Holds one process variable definition as a plain bean behind IBpmVariableDefine: node, name,
 * key, data type, default value, required flag and description.
 */
package com.lc.ibps.bpmn.core.model.var;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;

/**
 * 流程变量定义
 */
public class BpmVariableDefine implements IBpmVariableDefine {

	private static final long serialVersionUID = 1L;

	/** 节点ID，为空时为流程级变量 */
	private String nodeId;
	private String name;
	private String key;
	/** 数据类型：string、number、date 等 */
	private String dataType;
	/**
	 * An untyped default; nothing in this class checks it against dataType.
	 */
	private Object defaultVal;
	/**
	 * A primitive flag that stays false unless it is set to true.
	 */
	private boolean required = false;
	private String description;

	@Override
	public String getNodeId() {
		return nodeId;
	}

	@Override
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public Object getDefaultVal() {
		return defaultVal;
	}

	@Override
	public void setDefaultVal(Object defaultVal) {
		this.defaultVal = defaultVal;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	/**
	 * A null argument is stored as false, so the primitive field never has to hold null.
	 */
	@Override
	public void setRequired(Boolean required) {
		this.required = required != null && required;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
}
