/*
 * Binds the BPMN intermediateThrowEvent element, mapping only the inherited id and name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 中间抛出事件
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tIntermediateThrowEvent")
public class IntermediateThrowEvent extends FlowElement {
	private static final long serialVersionUID = 1L;
}
