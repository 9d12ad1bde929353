// Stand-in for the platform query-builder component's rule model (not part of this project); jQuery-QueryBuilder rule JSON.
package com.lc.ibps.components.querybuilder.support.model;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 规则或规则组：组有 condition（AND/OR）、not 和 rules；规则有 field、type、input、operator、value。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String field;
	private String type;
	private String input;
	private String operator;
	private Object value;
	private Object data;
	private String condition;
	private Boolean not;
	private List<JsonRule> rules;

	/** 是否规则组 */
	@JsonIgnore
	public boolean isGroup() {
		return rules != null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public Boolean getNot() {
		return not;
	}

	public void setNot(Boolean not) {
		this.not = not;
	}

	public List<JsonRule> getRules() {
		return rules;
	}

	public void setRules(List<JsonRule> rules) {
		this.rules = rules;
	}
}
