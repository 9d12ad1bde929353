/*
 * JAXB wrapper around the supervising users of one Supervise.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 督办人列表
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "superviseUsers", propOrder = { "superviseUser" })
public class SuperviseUsers {
	protected List<SuperviseUser> superviseUser;

	/** 可修改的列表（从不为null） */
	public List<SuperviseUser> getSuperviseUser() {
		// Lazy creation lets an empty superviseUsers element still give callers a list they can
		// add to.
		if (superviseUser == null) {
			superviseUser = new ArrayList<SuperviseUser>();
		}
		return this.superviseUser;
	}
}
