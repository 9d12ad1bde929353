/*
 * Holds one IBPS_BPM_EXEC_ERR row: the process definition, instance, node and task ids at which an
 * error was recorded, plus its message text. The id and audit fields are inherited from
 * AbstractPo<String>.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：执行出错日志 IBPS_BPM_EXEC_ERR 表对象
 * 表：IBPS_BPM_EXEC_ERR
 * 列：PROC_DEF_ID_, PROC_INST_ID_, NODE_ID_, TASK_ID_, ERR_MSG_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmExecErrTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * These four ids share their names with fields of BpmExecTbl, so an error row can be filled by
	 * copying them from an execution record.
	 */
	protected String procDefId;
	protected String procInstId;
	protected String nodeId;
	protected String taskId;
	/**
	 * The message is stored as given, with no length limit or trimming applied here.
	 */
	protected String errMsg;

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
