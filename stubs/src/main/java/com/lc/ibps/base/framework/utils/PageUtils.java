// Stand-in for the platform framework's list splitting utility (not part of this project).
package com.lc.ibps.base.framework.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 把列表切成若干批。
 */
public class PageUtils {

	private PageUtils() {
	}

	/**
	 * 把列表按顺序切成 pages 批（各批大小相差不超过1，且都不为空）。
	 *
	 * @param pages 批数，&lt;1 时按1批
	 * @param list 列表
	 * @return 各批数据
	 */
	public static <T> List<List<T>> getAllPageDatas(int pages, List<T> list) {
		List<List<T>> result = new ArrayList<List<T>>();
		if (list == null || list.isEmpty()) {
			return result;
		}
		int n = Math.max(1, Math.min(pages, list.size()));
		int base = list.size() / n;
		int extra = list.size() % n;
		int from = 0;
		for (int i = 0; i < n; i++) {
			int size = base + (i < extra ? 1 : 0);
			result.add(new ArrayList<T>(list.subList(from, from + size)));
			from += size;
		}
		return result;
	}

}
