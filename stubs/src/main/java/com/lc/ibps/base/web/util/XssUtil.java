// Stand-in for the platform web layer's XSS utility (not part of this project).
package com.lc.ibps.base.web.util;

import cn.hutool.core.util.EscapeUtil;

/**
 * XSS 转义的还原。
 */
public class XssUtil {

	private XssUtil() {
	}

	/** 把 HTML 转义字符还原（&amp;lt; → &lt; 等）。 */
	public static String disescapeXSS(String value) {
		if (value == null || value.isEmpty()) {
			return value;
		}
		return EscapeUtil.unescapeHtml4(value);
	}

}
