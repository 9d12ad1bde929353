/*
 * Binds a BPMN sequenceFlow, recording the ids of its source and target elements from sourceRef
 * and targetRef.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 连线：来源节点和目标节点的ID
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tSequenceFlow")
public class SequenceFlow extends FlowElement {
	private static final long serialVersionUID = 1L;

	/**
	 * Plain id strings. Nothing here checks that an element with that id exists, so resolve them
	 * against the map from getFlowElementMap.
	 */
	@XmlAttribute(name = "sourceRef")
	protected String sourceRef;
	@XmlAttribute(name = "targetRef")
	protected String targetRef;

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String value) {
		this.sourceRef = value;
	}

	public String getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(String value) {
		this.targetRef = value;
	}
}
