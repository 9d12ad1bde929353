/*
 * Holds the two required text elements of a process definition file, the design XML and the BPMN
 * XML, written in propOrder order. The accessors store and return the strings unchanged, so
 * callers must do any encoding and decoding themselves.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 流程定义文件（base64 编码的设计XML和BPMN XML）
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bpmdefxml", propOrder = { "defxml", "bpmnxml" })
public class Bpmdefxml {
	@XmlElement(required = true)
	protected String defxml;
	@XmlElement(required = true)
	protected String bpmnxml;

	/** 设计XML（base64） */
	public String getDefxml() {
		return defxml;
	}

	public void setDefxml(String value) {
		this.defxml = value;
	}

	/** BPMN XML（base64） */
	public String getBpmnxml() {
		return bpmnxml;
	}

	public void setBpmnxml(String value) {
		this.bpmnxml = value;
	}
}
