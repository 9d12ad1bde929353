/*
 * JAXB wrapper around the Rightdef entries of one authorization.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 权限拥有者列表
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rightdefs", propOrder = { "rightdef" })
public class Rightdefs {
	protected List<Rightdef> rightdef;

	/** 可修改的列表（从不为null） */
	public List<Rightdef> getRightdef() {
		// Lazy creation lets an empty rightdefs element still give callers a list they can add to.
		if (rightdef == null) {
			rightdef = new ArrayList<Rightdef>();
		}
		return this.rightdef;
	}
}
