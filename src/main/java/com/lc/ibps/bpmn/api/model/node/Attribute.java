/*
 * A mutable pair of strings for one named attribute, as produced by BpmDefineAttributes.toList.
 * equals is not overridden, so two pairs with the same name and value are still separate objects
 * when compared or held in a list.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 扩展属性（名称、值）。
 */
public class Attribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public Attribute() {
	}

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
