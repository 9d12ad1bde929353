/*
 * Process instance entity that implements IBpmProcInst over the IBPS_BPM_INST fields. It adds
 * values that are not table columns: creator, authorization rights, and execId, nodeType, exerId
 * and myNode, the last of which share names with fields of BpmExecTbl.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

/**
 * <pre>
 * 描述：流程实例 IBPS_BPM_INST 实体对象
 * </pre>
 */
public class BpmInstPo extends BpmInstTbl implements IBpmProcInst {

	private static final long serialVersionUID = 1L;

	private String creator;
	private AuthorizeRightVo authorizeRight;
	/**
	 * These four fields are not among the listed columns and stay null unless a caller sets them.
	 */
	private String execId;
	private String nodeType;
	private String exerId;
	private String myNode;

	public BpmInstPo() {
		super();
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public AuthorizeRightVo getAuthorizeRight() {
		return authorizeRight;
	}

	public void setAuthorizeRight(AuthorizeRightVo authorizeRight) {
		this.authorizeRight = authorizeRight;
	}

	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getExerId() {
		return exerId;
	}

	public void setExerId(String exerId) {
		this.exerId = exerId;
	}

	public String getMyNode() {
		return myNode;
	}

	public void setMyNode(String myNode) {
		this.myNode = myNode;
	}
}
