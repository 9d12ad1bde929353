/*
 * Holds one IBPS_BPM_FORM_RIGHTS row: a permission string of one rights type at one node of a
 * process definition. The id and audit fields are inherited from AbstractPo<String>, and
 * BpmDefinePo carries lists of these rows.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程表单权限 IBPS_BPM_FORM_RIGHTS 表对象
 * 表：IBPS_BPM_FORM_RIGHTS
 * 列：PROC_DEF_ID_, NODE_ID_, RIGHTS_TYPE_, PERMISSION_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmFormRightsTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * This field is named procDefId, not defId as in the other definition tables, so copying code
	 * must map the two names by hand.
	 */
	protected String procDefId;
	protected String nodeId;
	protected String rightsType;
	/**
	 * The permission is stored as a plain string, and nothing here parses it.
	 */
	protected String permission;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getRightsType() {
		return rightsType;
	}

	public void setRightsType(String rightsType) {
		this.rightsType = rightsType;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
