/*
 * The common base for every bound BPMN flow element, mapping its id and name attributes.
 * @XmlSeeAlso lists the subclasses so that a context built from ObjectFactory knows all of them.
 */
package com.lc.ibps.bpmn.core.xml.element;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * 流程元素（节点、连线）的基类：ID 和名称；具体种类由子类区分。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tFlowElement")
@XmlSeeAlso({ StartEvent.class, EndEvent.class, BoundaryEvent.class, IntermediateCatchEvent.class, IntermediateThrowEvent.class,
		Task.class, UserTask.class, ServiceTask.class, ScriptTask.class, SendTask.class, ReceiveTask.class,
		ExclusiveGateway.class, InclusiveGateway.class, ParallelGateway.class, SequenceFlow.class, SubProcess.class, CallActivity.class })
public abstract class FlowElement implements Serializable {
	private static final long serialVersionUID = 1L;

	// The key used by BpmnXmlUtil.getFlowElementMap. Elements without an id are stored under a
	// null key and overwrite each other there.
	@XmlAttribute(name = "id")
	protected String id;
	@XmlAttribute(name = "name")
	protected String name;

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
}
