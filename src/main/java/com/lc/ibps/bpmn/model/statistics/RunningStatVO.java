/*
 * Serializable result row for running-instance statistics. It pairs a process definition's id,
 * key, name and type id with the number of running instances counted for that definition.
 */
package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * 运行中实例统计：按流程定义分组的数量
 */
public class RunningStatVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 流程定义ID */
	private String procDefId;
	/** 流程定义key */
	private String procDefKey;
	/** 流程定义名称 */
	private String procDefName;
	/** 流程分类 */
	private String typeId;
	/** 数量 */
	private Integer count;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * Boxed Integer, so a row without a count reads as null rather than 0; unboxing it without a
	 * null check throws NullPointerException.
	 */
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
