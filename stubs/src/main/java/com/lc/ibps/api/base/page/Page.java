// Stand-in for the platform API's page interface (not part of this project).
package com.lc.ibps.api.base.page;

import java.io.Serializable;

/**
 * 分页参数：页码从1开始。
 */
public interface Page extends Serializable {

	Integer getPageNo();

	Integer getPageSize();

	/**
	 * 本页第一行的偏移量（从0开始）。
	 */
	default int getOffset() {
		int no = getPageNo() == null || getPageNo() < 1 ? 1 : getPageNo();
		int size = getPageSize() == null || getPageSize() < 0 ? 0 : getPageSize();
		return (no - 1) * size;
	}

}
