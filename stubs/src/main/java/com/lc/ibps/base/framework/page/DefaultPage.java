// Stand-in for the platform framework's default page parameter (not part of this project).
package com.lc.ibps.base.framework.page;

import com.lc.ibps.api.base.page.Page;

/**
 * 分页参数：页码（从1开始）与每页行数。
 */
public class DefaultPage implements Page {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_PAGE_SIZE = 20;

	private Integer pageNo;
	private Integer pageSize;

	public DefaultPage() {
		this(1, DEFAULT_PAGE_SIZE);
	}

	public DefaultPage(Integer pageNo, Integer pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	@Override
	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public String toString() {
		return "DefaultPage[pageNo=" + pageNo + ", pageSize=" + pageSize + "]";
	}

}
