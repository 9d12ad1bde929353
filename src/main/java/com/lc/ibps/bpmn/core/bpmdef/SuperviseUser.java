/*
 * JAXB-bound supervising user that names a party by its type and alias. Both are optional strings
 * bound by field access, and SuperviseUsers holds a list of these entries.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 督办人
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "superviseUser", propOrder = { "partyType", "partyAlias" })
public class SuperviseUser {
	protected String partyType;
	protected String partyAlias;

	/** 参与者类型 */
	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String value) {
		this.partyType = value;
	}

	/** 参与者别名 */
	public String getPartyAlias() {
		return partyAlias;
	}

	public void setPartyAlias(String value) {
		this.partyAlias = value;
	}
}
