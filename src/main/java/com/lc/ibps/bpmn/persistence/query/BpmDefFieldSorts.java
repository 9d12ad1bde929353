/*
 * Holds an ordered list of FieldSort entries for a process definition query. addFieldSort returns
 * this, so sorts can be chained, and list order is the order the sorts were added.
 */
package com.lc.ibps.bpmn.persistence.query;

import com.lc.ibps.api.base.query.FieldSort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：流程定义查询的排序字段集合。
 * </pre>
 */
public class BpmDefFieldSorts implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FieldSort> fieldSorts = new ArrayList<FieldSort>();

	public BpmDefFieldSorts() {
	}

	/**
	 * Copies the given sorts into its own list, so later changes to the argument do not show here.
	 * A null argument leaves the list empty.
	 */
	public BpmDefFieldSorts(List<FieldSort> fieldSorts) {
		if (fieldSorts != null) {
			this.fieldSorts.addAll(fieldSorts);
		}
	}

	public BpmDefFieldSorts addFieldSort(FieldSort fieldSort) {
		this.fieldSorts.add(fieldSort);
		return this;
	}

	public List<FieldSort> getFieldSorts() {
		return fieldSorts;
	}

	/**
	 * Stores the given list itself, not a copy, and addFieldSort then adds to that list. Pass a
	 * non-null list.
	 */
	public void setFieldSorts(List<FieldSort> fieldSorts) {
		this.fieldSorts = fieldSorts;
	}

}
