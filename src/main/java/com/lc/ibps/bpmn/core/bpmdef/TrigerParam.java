/*
 * JAXB-bound mapping for one value passed to a triggered flow. It holds a source attribute and its
 * display name, a destination attribute and its display name, and allowEmpty. All five are
 * optional strings, so allowEmpty is text rather than a boolean, and callers compare its string
 * value themselves.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 触发流程参数
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trigerParam", propOrder = { "srcAttr", "srcAttrName", "destAttr", "destAttrName", "allowEmpty" })
public class TrigerParam {
	protected String srcAttr;
	protected String srcAttrName;
	protected String destAttr;
	protected String destAttrName;
	protected String allowEmpty;

	/** 源属性 */
	public String getSrcAttr() {
		return srcAttr;
	}

	public void setSrcAttr(String value) {
		this.srcAttr = value;
	}

	/** 源属性名称 */
	public String getSrcAttrName() {
		return srcAttrName;
	}

	public void setSrcAttrName(String value) {
		this.srcAttrName = value;
	}

	/** 目标属性 */
	public String getDestAttr() {
		return destAttr;
	}

	public void setDestAttr(String value) {
		this.destAttr = value;
	}

	/** 目标属性名称 */
	public String getDestAttrName() {
		return destAttrName;
	}

	public void setDestAttrName(String value) {
		this.destAttrName = value;
	}

	/** 是否允许为空 */
	public String getAllowEmpty() {
		return allowEmpty;
	}

	public void setAllowEmpty(String value) {
		this.allowEmpty = value;
	}
}
