/*
 * Binds the BPMN parallelGateway element, mapping only the inherited id and name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 并行网关
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tParallelGateway")
public class ParallelGateway extends FlowElement {
	private static final long serialVersionUID = 1L;
}
