/*
 * Binds an embedded BPMN subProcess. It holds its own flow elements through the same flowElement
 * substitution group as Process, so subprocesses can nest to any depth.
 */
package com.lc.ibps.bpmn.core.xml.element;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * 内嵌子流程：含自己的流程元素
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tSubProcess", propOrder = { "flowElement" })
public class SubProcess extends FlowElement {
	private static final long serialVersionUID = 1L;

	// The children of this subprocess only. BpmnXmlUtil.getFlowElementMap recurses into this list
	// to flatten them.
	@XmlElementRef(name = "flowElement", namespace = ObjectFactory.BPMN_NS, type = JAXBElement.class, required = false)
	protected List<JAXBElement<? extends FlowElement>> flowElement;

	// Boxed so that an absent attribute stays null.
	@XmlAttribute(name = "triggeredByEvent")
	protected Boolean triggeredByEvent;

	/** 流程元素（可修改的列表，从不为null） */
	public List<JAXBElement<? extends FlowElement>> getFlowElement() {
		if (flowElement == null) {
			flowElement = new ArrayList<JAXBElement<? extends FlowElement>>();
		}
		return this.flowElement;
	}

	// Maps null to false. For example, no attribute gives false and triggeredByEvent="true" gives
	// true.
	public boolean isTriggeredByEvent() {
		return triggeredByEvent != null && triggeredByEvent.booleanValue();
	}

	public void setTriggeredByEvent(Boolean value) {
		this.triggeredByEvent = value;
	}
}
