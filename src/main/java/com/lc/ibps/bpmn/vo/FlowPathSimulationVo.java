/*
 * Serializable request bean for a flow path simulation. It carries the ids of the definition,
 * instance, task and business record, plus business data and variables as JSON text.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;

/**
 * 流程路径模拟的请求
 */
public class FlowPathSimulationVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 流程定义ID */
	private String defId;
	/** 流程定义key */
	private String defKey;
	/** 流程实例ID */
	private String instId;
	/** 任务ID */
	private String taskId;
	/** 业务主键 */
	private String bizId;
	/** 业务数据json */
	private String data;
	/** 流程变量json */
	private String vars;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getData() {
		return data;
	}

	/**
	 * The JSON is stored as a raw string; nothing here parses or checks it.
	 */
	public void setData(String data) {
		this.data = data;
	}

	public String getVars() {
		return vars;
	}

	public void setVars(String vars) {
		this.vars = vars;
	}
}
