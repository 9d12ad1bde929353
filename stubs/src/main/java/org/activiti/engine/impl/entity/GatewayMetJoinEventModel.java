// Stand-in for the class that the platform's Activiti fork adds (model of a gateway whose join is met).
package org.activiti.engine.impl.entity;

import java.io.Serializable;

/**
 * 网关汇聚完成事件模型。
 */
public class GatewayMetJoinEventModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String processInstanceId;
	private String nodeId;
	private String nodeName;
	private String nodeType;
	/** 标志，如 "ParallelMultiInstanceEnd"（可为空） */
	private String flag;

	public GatewayMetJoinEventModel() {
	}

	public GatewayMetJoinEventModel(String processInstanceId, String nodeId, String nodeName, String nodeType) {
		this.processInstanceId = processInstanceId;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.nodeType = nodeType;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		return "GatewayMetJoinEventModel[processInstanceId=" + processInstanceId + ", nodeId=" + nodeId + ", nodeName=" + nodeName + ", nodeType=" + nodeType + ", flag=" + flag + "]";
	}
}
