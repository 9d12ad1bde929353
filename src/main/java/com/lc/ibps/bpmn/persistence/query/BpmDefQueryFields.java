/*
 * Collects where-clause conditions of any type in insertion order. getQueryFields hands them back
 * under a type the caller chooses.
 */
package com.lc.ibps.bpmn.persistence.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：流程定义的查询条件集合（where 子句的条件，由调用方构造），
 * 交给 DefaultFieldLogic.setWhereClauses 使用。
 * </pre>
 */
public class BpmDefQueryFields implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Object> queryFields = new ArrayList<Object>();

	public BpmDefQueryFields() {
	}

	/**
	 * Copies the given elements, and a null argument leaves the list empty.
	 */
	public BpmDefQueryFields(List<?> queryFields) {
		if (queryFields != null) {
			this.queryFields.addAll(queryFields);
		}
	}

	public BpmDefQueryFields addQueryField(Object queryField) {
		this.queryFields.add(queryField);
		return this;
	}

	/**
	 * 查询条件，元素类型由调用方（where 子句类型）决定。
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getQueryFields() {
		// The cast is unchecked and the caller's T is not verified. An element of another type
		// fails with ClassCastException only when it is read as T.
		return (List<T>) queryFields;
	}

	public void setQueryFields(List<?> queryFields) {
		// Copies into a fresh list, so a null argument yields an empty list and the caller's list
		// stays separate from this one.
		this.queryFields = new ArrayList<Object>();
		if (queryFields != null) {
			this.queryFields.addAll(queryFields);
		}
	}

}
