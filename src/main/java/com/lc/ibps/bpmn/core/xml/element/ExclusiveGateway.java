/*
 * Binds the BPMN exclusiveGateway element, mapping only the inherited id and name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 分支网关
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tExclusiveGateway")
public class ExclusiveGateway extends FlowElement {
	private static final long serialVersionUID = 1L;
}
