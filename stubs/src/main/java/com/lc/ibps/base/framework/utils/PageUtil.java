// Stand-in for the platform framework's page utility (not part of this project).
package com.lc.ibps.base.framework.utils;

import java.util.List;

import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;

/**
 * 分页工具：从完整列表中切出一页。
 */
public class PageUtil {

	private PageUtil() {
	}

	/**
	 * @param list 完整列表
	 * @param pageNo 页码，从1开始
	 * @param pageSize 每页行数，&lt;=0 表示不分页
	 * @param total 总行数
	 */
	public static <T> PageList<T> buildList(List<T> list, Integer pageNo, Integer pageSize, int total) {
		int no = pageNo == null || pageNo < 1 ? 1 : pageNo;
		int size = pageSize == null ? 0 : pageSize;
		PageList<T> result = new PageList<T>();
		if (list != null) {
			if (size <= 0) {
				result.addAll(list);
			} else {
				int from = (no - 1) * size;
				int to = Math.min(from + size, list.size());
				if (from < list.size()) {
					result.addAll(list.subList(from, to));
				}
			}
		}
		result.setPageResult(new PageResult(no, size, total));
		return result;
	}

}
