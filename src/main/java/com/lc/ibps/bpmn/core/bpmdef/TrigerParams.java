/*
 * JAXB wrapper around the parameters of one TrigerFlow.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 触发参数列表
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trigerParams", propOrder = { "trigerParam" })
public class TrigerParams {
	protected List<TrigerParam> trigerParam;

	/** 可修改的列表（从不为null） */
	public List<TrigerParam> getTrigerParam() {
		// Lazy creation lets an empty trigerParams element still give callers a list they can add
		// to.
		if (trigerParam == null) {
			trigerParam = new ArrayList<TrigerParam>();
		}
		return this.trigerParam;
	}
}
