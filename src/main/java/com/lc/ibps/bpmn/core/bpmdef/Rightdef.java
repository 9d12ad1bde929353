/*
 * JAXB-bound holder of one rights owner under an authorization. It records its id, the entity type
 * and entity id it applies to, a type, and the id and name of the rights object. All six fields
 * are optional strings, bound by field access in propOrder order, and the accessors neither check
 * nor convert them.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 权限拥有者
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rightdef", propOrder = { "id", "entityType", "entityId", "type", "rightsId", "rightsName" })
public class Rightdef {
	protected String id;
	protected String entityType;
	protected String entityId;
	protected String type;
	protected String rightsId;
	protected String rightsName;

	/** ID */
	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	/** 实体类型 */
	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String value) {
		this.entityType = value;
	}

	/** 实体ID */
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String value) {
		this.entityId = value;
	}

	/** 类型 */
	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	/** 权限对象ID */
	public String getRightsId() {
		return rightsId;
	}

	public void setRightsId(String value) {
		this.rightsId = value;
	}

	/** 权限对象名称 */
	public String getRightsName() {
		return rightsName;
	}

	public void setRightsName(String value) {
		this.rightsName = value;
	}
}
