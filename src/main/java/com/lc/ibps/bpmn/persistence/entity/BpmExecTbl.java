/*
 * Holds one execution record of IBPS_BPM_EXEC as plain fields: the definition, instance and parent
 * instance it belongs to, the node and task it ran at, the target node, the exer id, its status
 * and flags, and its start and end time. The status codes for execStatus are the constants in
 * BpmExecPo. The id, tenant and audit fields come from AbstractPo<String>.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：执行服务数据 BPM_EXEC 表对象
 * 表：IBPS_BPM_EXEC
 * 列：PROC_DEF_ID_, PROC_INST_ID_, PARENT_PROC_INST_ID_, NODE_ID_, NODE_NAME_, NODE_TYPE_, TASK_ID_, TASK_TOKEN_, TARGET_NODE_, EXER_ID_, EXEC_STATUS_, IS_MULITI_TASK_, IS_GATEWAY_METJOIN_, INTERPOSE_, START_TIME_, END_TIME_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmExecTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String procDefId;
	protected String procInstId;
	protected String parentProcInstId;
	protected String nodeId;
	protected String nodeName;
	protected String nodeType;
	protected String taskId;
	/**
	 * taskToken is kept beside taskId as an independent string, and setting one does not change
	 * the other.
	 */
	protected String taskToken;
	protected String targetNode;
	protected String exerId;
	/**
	 * Meant to hold one of the EXEC_STATUS_* codes 0 to 6 declared in BpmExecPo, but the setter
	 * accepts any Short, including null.
	 */
	protected Short execStatus;
	/**
	 * isMulitiTask, isGatewayMetjoin and interpose are Short values rather than booleans, so
	 * callers must compare the values and handle null themselves.
	 */
	protected Short isMulitiTask;
	protected Short isGatewayMetjoin;
	protected Short interpose;
	/**
	 * Date is mutable, and the setters and getters store and return the same reference. Changing a
	 * returned Date therefore changes this record.
	 */
	protected Date startTime;
	protected Date endTime;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getParentProcInstId() {
		return parentProcInstId;
	}

	public void setParentProcInstId(String parentProcInstId) {
		this.parentProcInstId = parentProcInstId;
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

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskToken() {
		return taskToken;
	}

	public void setTaskToken(String taskToken) {
		this.taskToken = taskToken;
	}

	public String getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(String targetNode) {
		this.targetNode = targetNode;
	}

	public String getExerId() {
		return exerId;
	}

	public void setExerId(String exerId) {
		this.exerId = exerId;
	}

	public Short getExecStatus() {
		return execStatus;
	}

	public void setExecStatus(Short execStatus) {
		this.execStatus = execStatus;
	}

	public Short getIsMulitiTask() {
		return isMulitiTask;
	}

	public void setIsMulitiTask(Short isMulitiTask) {
		this.isMulitiTask = isMulitiTask;
	}

	public Short getIsGatewayMetjoin() {
		return isGatewayMetjoin;
	}

	public void setIsGatewayMetjoin(Short isGatewayMetjoin) {
		this.isGatewayMetjoin = isGatewayMetjoin;
	}

	public Short getInterpose() {
		return interpose;
	}

	public void setInterpose(Short interpose) {
		this.interpose = interpose;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
