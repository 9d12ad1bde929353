// Stand-in for the platform's collection-to-string helper (base.core; not part of this project).
package com.lc.ibps.base.core.util.string;

import java.util.Collection;

/**
 * 集合与字符串互转。
 */
public final class StringCollections {

	private StringCollections() {
	}

	/**
	 * 以逗号连接集合元素；null 返回 null。
	 */
	public static String toString(Collection<?> collection) {
		return toString(collection, ",");
	}

	public static String toString(Collection<?> collection, String separator) {
		return StringUtil.join(collection, separator);
	}
}
