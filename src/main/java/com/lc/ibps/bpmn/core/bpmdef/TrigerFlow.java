/*
 * JAXB-bound record of a flow that a node triggers. It holds the defining process (defId), the
 * node, the key of the flow to start and the triggering action, which are the required elements.
 * The trigger type, start page and parameter list are optional. Values are stored as given, with
 * no checks.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 节点触发流程
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trigerFlow", propOrder = { "defId", "nodeId", "trigerFlowKey", "action", "trigerType", "callStartPage", "trigerParams" })
public class TrigerFlow {
	@XmlElement(required = true)
	protected String defId;
	@XmlElement(required = true)
	protected String nodeId;
	@XmlElement(required = true)
	protected String trigerFlowKey;
	@XmlElement(required = true)
	protected String action;
	protected String trigerType;
	protected String callStartPage;
	protected TrigerParams trigerParams;

	/** 流程定义ID */
	public String getDefId() {
		return defId;
	}

	public void setDefId(String value) {
		this.defId = value;
	}

	/** 节点ID */
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String value) {
		this.nodeId = value;
	}

	/** 触发的流程KEY */
	public String getTrigerFlowKey() {
		return trigerFlowKey;
	}

	public void setTrigerFlowKey(String value) {
		this.trigerFlowKey = value;
	}

	/** 触发动作（按钮） */
	public String getAction() {
		return action;
	}

	public void setAction(String value) {
		this.action = value;
	}

	/** 触发类型 */
	public String getTrigerType() {
		return trigerType;
	}

	public void setTrigerType(String value) {
		this.trigerType = value;
	}

	/** 启动页面 */
	public String getCallStartPage() {
		return callStartPage;
	}

	public void setCallStartPage(String value) {
		this.callStartPage = value;
	}

	/** 触发参数 */
	public TrigerParams getTrigerParams() {
		// Returns null when the element is absent; only the list inside TrigerParams is created on
		// demand.
		return trigerParams;
	}

	public void setTrigerParams(TrigerParams value) {
		this.trigerParams = value;
	}
}
