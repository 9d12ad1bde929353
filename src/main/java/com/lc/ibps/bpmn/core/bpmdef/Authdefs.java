/*
 * JAXB wrapper around the Authdef entries of one authorization.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 授权的流程列表
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authdefs", propOrder = { "authdef" })
public class Authdefs {
	protected List<Authdef> authdef;

	/** 可修改的列表（从不为null） */
	public List<Authdef> getAuthdef() {
		// Lazy creation means an authdefs element with no children still gives callers a list they
		// can add to directly.
		if (authdef == null) {
			authdef = new ArrayList<Authdef>();
		}
		return this.authdef;
	}
}
