/*
 * Adds procDefName to a BPM_AGENT_DEF row; it is not one of the table's columns and starts null.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：代理的流程定义 BPM_AGENT_DEF 实体对象
 * </pre>
 */
public class BpmAgentDefPo extends BpmAgentDefTbl {

	private static final long serialVersionUID = 1L;

	private String procDefName;

	public BpmAgentDefPo() {
		super();
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}
}
