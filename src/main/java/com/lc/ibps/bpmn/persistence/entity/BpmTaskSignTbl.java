/*
 * Holds one task sign row as thirteen fields: eleven strings, a vote time Date and an Integer
 * index. Each field has a plain getter and setter with no checks, so nulls are accepted.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：会签信息 IBPS_BPM_TASK_SIGN 表对象
 * 表：IBPS_BPM_TASK_SIGN
 * 列：DEF_ID_, INST_ID_, ACT_INST_ID_, NODE_ID_, TASK_ID_, QUALIFIED_ID_, VOTE_ID_, VOTE_RESULT_, VOTE_TIME_, INDEX_, BATCH_, SIGN_RESULT_, PRIVILEGE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTaskSignTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String defId;
	protected String instId;
	/**
	 * Kept separate from instId. Both are strings, and they are not checked against each other.
	 */
	protected String actInstId;
	protected String nodeId;
	protected String taskId;
	/**
	 * qualifiedId and voteId are independent strings. This class does not compare them.
	 */
	protected String qualifiedId;
	protected String voteId;
	/**
	 * voteResult and signResult are separate free strings. Neither is derived from the other here.
	 */
	protected String voteResult;
	/**
	 * Null until set, and stored by reference.
	 */
	protected Date voteTime;
	/**
	 * An Integer so that it can be null. BpmTaskSignPo adds a short overload that feeds this
	 * setter.
	 */
	protected Integer index;
	/**
	 * Held as text. This class gives it no format.
	 */
	protected String batch;
	protected String signResult;
	/**
	 * Free string. No allowed values are set here.
	 */
	protected String privilege;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getActInstId() {
		return actInstId;
	}

	public void setActInstId(String actInstId) {
		this.actInstId = actInstId;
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

	public String getQualifiedId() {
		return qualifiedId;
	}

	public void setQualifiedId(String qualifiedId) {
		this.qualifiedId = qualifiedId;
	}

	public String getVoteId() {
		return voteId;
	}

	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}

	public String getVoteResult() {
		return voteResult;
	}

	public void setVoteResult(String voteResult) {
		this.voteResult = voteResult;
	}

	public Date getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(Date voteTime) {
		this.voteTime = voteTime;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getSignResult() {
		return signResult;
	}

	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
}
