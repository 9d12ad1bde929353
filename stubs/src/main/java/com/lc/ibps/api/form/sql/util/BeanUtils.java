// Stand-in for the platform form module's bean helper (not part of this project).
package com.lc.ibps.api.form.sql.util;

/**
 * 与 {@link com.lc.ibps.base.core.util.BeanUtils} 相同的判空等工具。
 */
public class BeanUtils extends com.lc.ibps.base.core.util.BeanUtils {

	protected BeanUtils() {
	}
}
