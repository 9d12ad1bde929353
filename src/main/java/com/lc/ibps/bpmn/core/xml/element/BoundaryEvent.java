/*
 * Binds the BPMN boundaryEvent element as a flow element that maps only the inherited id and name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 边界事件
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBoundaryEvent")
public class BoundaryEvent extends FlowElement {
	private static final long serialVersionUID = 1L;
}
