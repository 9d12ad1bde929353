// Stand-in for the platform form module's form rights entity (not part of this project); table IBPS_FORM_RIGHTS in stubs-schema.sql.
package com.lc.ibps.form.form.persistence.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单权限：流程键、父流程键、节点、权限范围与权限JSON。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormRightsPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	private String formKey;
	private String flowKey;
	private String parentFlowKey;
	private String nodeId;
	private String rightsScope;
	private String permission;

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public String getParentFlowKey() {
		return parentFlowKey;
	}

	public void setParentFlowKey(String parentFlowKey) {
		this.parentFlowKey = parentFlowKey;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getRightsScope() {
		return rightsScope;
	}

	public void setRightsScope(String rightsScope) {
		this.rightsScope = rightsScope;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
