/*
 * JAXB wrapper around the Auth entries of a process definition file.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 授权列表
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auths", propOrder = { "auth" })
public class Auths {
	protected List<Auth> auth;

	/** 可修改的列表（从不为null） */
	public List<Auth> getAuth() {
		// Lazy creation means a document with no auth elements still gives callers a list they can
		// add to directly.
		if (auth == null) {
			auth = new ArrayList<Auth>();
		}
		return this.auth;
	}
}
