// Stand-in for the class that the platform's Activiti fork adds (call-activity start/end gateway model).
package org.activiti.engine.impl.entity;

import java.io.Serializable;

/**
 * 子流程（调用活动）开始/结束网关事件模型。
 */
public class SubProcessStartOrEndEventModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String processInstanceId;
	private String nodeId;
	private String nodeName;
	private String nodeType;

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

	@Override
	public String toString() {
		return "SubProcessStartOrEndEventModel[processInstanceId=" + processInstanceId + ", nodeId=" + nodeId + ", nodeName=" + nodeName + ", nodeType=" + nodeType + "]";
	}
}
