/*
 * JAXB wrapper around a node's Reminder entries.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 节点催办列表
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reminders", propOrder = { "reminder" })
public class Reminders {
	protected List<Reminder> reminder;

	/** 可修改的列表（从不为null） */
	public List<Reminder> getReminder() {
		// Lazy creation lets a document with no reminder elements still hand callers a list to add
		// to.
		if (reminder == null) {
			reminder = new ArrayList<Reminder>();
		}
		return this.reminder;
	}
}
