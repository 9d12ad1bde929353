/*
 * JAXB-bound authorization entry in the process definition file. id and name are required elements
 * and type is optional, while the nested Authdefs and Rightdefs hold the authorized processes and
 * the rights holders. With field access, JAXB reads and writes the fields directly, so the
 * accessors are plain and check nothing.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 流程授权
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auth", propOrder = { "id", "name", "type", "authdefs", "rightdefs" })
public class Auth {
	@XmlElement(required = true)
	protected String id;
	@XmlElement(required = true)
	protected String name;
	protected String type;
	protected Authdefs authdefs;
	protected Rightdefs rightdefs;

	/** 授权ID */
	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	/** 名称 */
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/** 类型 */
	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	/** 授权的流程 */
	public Authdefs getAuthdefs() {
		return authdefs;
	}

	public void setAuthdefs(Authdefs value) {
		this.authdefs = value;
	}

	/** 权限拥有者 */
	public Rightdefs getRightdefs() {
		return rightdefs;
	}

	public void setRightdefs(Rightdefs value) {
		this.rightdefs = value;
	}
}
