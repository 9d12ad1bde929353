/*
 * Binds the plain BPMN task element, mapping only the inherited id and name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 任务（设计器的普通任务）
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tTask")
public class Task extends FlowElement {
	private static final long serialVersionUID = 1L;
}
