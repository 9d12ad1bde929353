package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程授权的定义 IBPS_BPM_AUTH_DEF 表对象
 * 表：IBPS_BPM_AUTH_DEF
 * 列：AUTH_ID_, DEF_KEY_, DEF_NAME_, RIGHTS_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmAuthDefTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String authId;
	protected String defKey;
	protected String defName;
	protected String rights;

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}
}
