/*
 * JAXB-bound record of one process definition granted under an authorization. It holds its own id,
 * the authId linking it to the owning Auth, the process key and name, and a rights string. No
 * element is required, and field access binds the five fields in propOrder order without going
 * through the accessors.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 授权的流程定义
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authdef", propOrder = { "id", "authId", "defKey", "defName", "rights" })
public class Authdef {
	protected String id;
	protected String authId;
	protected String defKey;
	protected String defName;
	protected String rights;

	/** ID */
	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	/** 授权ID */
	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String value) {
		this.authId = value;
	}

	/** 流程KEY */
	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String value) {
		this.defKey = value;
	}

	/** 流程名称 */
	public String getDefName() {
		return defName;
	}

	public void setDefName(String value) {
		this.defName = value;
	}

	/** 权限 */
	public String getRights() {
		return rights;
	}

	public void setRights(String value) {
		this.rights = value;
	}
}
