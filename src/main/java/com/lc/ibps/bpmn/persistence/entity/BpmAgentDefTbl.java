package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：代理的流程定义 BPM_AGENT_DEF 表对象
 * 表：IBPS_BPM_AGENT_DEF
 * 列：AGENT_ID_, PROC_DEF_KEY_, NODE_ID_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmAgentDefTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String agentId;
	protected String procDefKey;
	protected String nodeId;

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
