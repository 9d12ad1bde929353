/*
 * JAXB wrapper around the TrigerFlow entries of a process definition file.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 触发流程列表
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trigerFlows", propOrder = { "trigerFlow" })
public class TrigerFlows {
	protected List<TrigerFlow> trigerFlow;

	/** 可修改的列表（从不为null） */
	public List<TrigerFlow> getTrigerFlow() {
		// Lazy creation lets an empty trigerFlows element still give callers a list they can add
		// to.
		if (trigerFlow == null) {
			trigerFlow = new ArrayList<TrigerFlow>();
		}
		return this.trigerFlow;
	}
}
