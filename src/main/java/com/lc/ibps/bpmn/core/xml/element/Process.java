/*
 * Binds a BPMN process element: its id, name and isExecutable attributes plus its flow elements.
 * The children are read through the flowElement substitution group, so each keeps its concrete
 * class and tag name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * 流程：ID（流程KEY）、名称、是否可执行，以及流程元素
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tProcess", propOrder = { "flowElement" })
public class Process implements Serializable {
	private static final long serialVersionUID = 1L;

	// Holds nodes and sequence flows alike in document order, each wrapped in a JAXBElement. The
	// children of an embedded subprocess are kept inside that SubProcess, not here.
	@XmlElementRef(name = "flowElement", namespace = ObjectFactory.BPMN_NS, type = JAXBElement.class, required = false)
	protected List<JAXBElement<? extends FlowElement>> flowElement;

	@XmlAttribute(name = "id")
	protected String id;
	@XmlAttribute(name = "name")
	protected String name;
	// Boxed, so a missing attribute stays null rather than false, and isIsExecutable can return
	// null.
	@XmlAttribute(name = "isExecutable")
	protected Boolean isExecutable;

	/** 流程元素（可修改的列表，从不为null） */
	public List<JAXBElement<? extends FlowElement>> getFlowElement() {
		if (flowElement == null) {
			flowElement = new ArrayList<JAXBElement<? extends FlowElement>>();
		}
		return this.flowElement;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public Boolean isIsExecutable() {
		return isExecutable;
	}

	public void setIsExecutable(Boolean value) {
		this.isExecutable = value;
	}
}
