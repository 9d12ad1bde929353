/*
 * Binds the BPMN definitions root element: its id and targetNamespace attributes and its list of
 * process children. This is the object that BpmnXmlUtil.getDefinitionsByXml returns.
 */
package com.lc.ibps.bpmn.core.xml.element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * BPMN 根元素 definitions：其中的流程（其余根元素如 message、signal、图形信息不建模）
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDefinitions", propOrder = { "process" })
@XmlRootElement(name = "definitions")
public class Definitions implements Serializable {
	private static final long serialVersionUID = 1L;

	// Holds every process child in document order. The field can be null when none was read, which
	// is why access goes through the lazy getter.
	@XmlElement(name = "process")
	protected List<Process> process;
	@XmlAttribute(name = "id")
	protected String id;
	@XmlAttribute(name = "targetNamespace")
	protected String targetNamespace;

	/** 流程（可修改的列表，从不为null） */
	public List<Process> getProcess() {
		if (process == null) {
			process = new ArrayList<Process>();
		}
		return this.process;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String value) {
		this.targetNamespace = value;
	}
}
