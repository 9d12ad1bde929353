// Stand-in for the platform framework's paged list (not part of this project).
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 一页数据，带分页结果。
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private PageResult pageResult;

	public PageList() {
		super();
	}

	public PageList(Collection<? extends E> c) {
		super(c);
	}

	public PageList(Collection<? extends E> c, PageResult pageResult) {
		super(c);
		this.pageResult = pageResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}

	public void setPageResult(PageResult pageResult) {
		this.pageResult = pageResult;
	}

}
