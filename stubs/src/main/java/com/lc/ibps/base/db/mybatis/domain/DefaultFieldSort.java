// Stand-in for the platform framework's sort field (not part of this project).
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.FieldSort;

/**
 * 排序字段，默认升序。
 */
public class DefaultFieldSort implements FieldSort {

	private static final long serialVersionUID = 1L;

	private String field;
	private Direction direction = Direction.ASC;

	public DefaultFieldSort() {
	}

	public DefaultFieldSort(String field) {
		this.field = field;
	}

	public DefaultFieldSort(String field, Direction direction) {
		this.field = field;
		this.direction = direction == null ? Direction.ASC : direction;
	}

	@Override
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	@Override
	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	@Override
	public String toString() {
		return field + " " + direction;
	}

}
