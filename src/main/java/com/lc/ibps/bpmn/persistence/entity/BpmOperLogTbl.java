/*
 * Holds one operation log row of IBPS_BPM_OPER_LOG: the definition id and key, the instance id and
 * subject, the node and task where the operation happened, its type, option and content, and an
 * interpose value. The id and audit fields come from AbstractPo<String>.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程操作日志 IBPS_BPM_OPER_LOG 表对象
 * 表：IBPS_BPM_OPER_LOG
 * 列：PROC_DEF_ID_, PROC_DEF_KEY_, PROC_INST_ID_, PROC_INST_SUBJECT_, NODE_ID_, TASK_ID_, OPER_TYPE_, OPTION_, CONTENT_, INTERPOSE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmOperLogTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String procDefId;
	protected String procDefKey;
	protected String procInstId;
	/**
	 * The subject is held in this row's own field, so a later change to an instance's subject
	 * field does not alter the value stored here.
	 */
	protected String procInstSubject;
	protected String nodeId;
	protected String taskId;
	/**
	 * operType, option and content are free strings, and their values are not checked here.
	 */
	protected String operType;
	protected String option;
	protected String content;
	/**
	 * interpose is a String here but a Short in BpmExecTbl, so moving the value between the two
	 * needs a conversion.
	 */
	protected String interpose;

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

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getProcInstSubject() {
		return procInstSubject;
	}

	public void setProcInstSubject(String procInstSubject) {
		this.procInstSubject = procInstSubject;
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

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInterpose() {
		return interpose;
	}

	public void setInterpose(String interpose) {
		this.interpose = interpose;
	}
}
