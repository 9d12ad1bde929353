// Stand-in for the platform API's field sort interface (not part of this project).
package com.lc.ibps.api.base.query;

import java.io.Serializable;

/**
 * 排序字段。
 */
public interface FieldSort extends Serializable {

	String getField();

	Direction getDirection();

}
