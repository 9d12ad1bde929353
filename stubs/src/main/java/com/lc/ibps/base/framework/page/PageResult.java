// Stand-in for the platform framework's page result (not part of this project).
package com.lc.ibps.base.framework.page;

import java.io.Serializable;

/**
 * 分页结果：页码、每页行数、总行数（未统计时为 -1）、总页数。
 */
public class PageResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int page = 1;
	private int limit = 0;
	private int totalCount = -1;

	public PageResult() {
	}

	public PageResult(int page, int limit, int totalCount) {
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPages() {
		if (totalCount < 0 || limit <= 0) {
			return totalCount <= 0 ? 0 : 1;
		}
		return (totalCount + limit - 1) / limit;
	}

	@Override
	public String toString() {
		return "PageResult[page=" + page + ", limit=" + limit + ", totalCount=" + totalCount + "]";
	}

}
