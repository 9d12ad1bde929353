/*
 * Binds the BPMN callActivity element, adding the calledElement attribute to the inherited id and
 * name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 调用活动（外部子流程）：被调用流程的KEY
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCallActivity")
public class CallActivity extends FlowElement {
	private static final long serialVersionUID = 1L;

	/**
	 * Read from the calledElement attribute, and null when the attribute is absent.
	 */
	@XmlAttribute(name = "calledElement")
	protected String calledElement;

	public String getCalledElement() {
		return calledElement;
	}

	public void setCalledElement(String value) {
		this.calledElement = value;
	}
}
