// Stand-in for the platform framework's unique id utility (not part of this project).
package com.lc.ibps.base.framework.id;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

/**
 * 唯一ID：雪花算法生成的数字串。
 */
public class UniqueIdUtil {

	private static final Snowflake SNOWFLAKE = IdUtil.getSnowflake(1, 1);

	private static final IdGenerator GENERATOR = UniqueIdUtil::getId;

	private UniqueIdUtil() {
	}

	public static String getId() {
		return SNOWFLAKE.nextIdStr();
	}

	public static long getIdLong() {
		return SNOWFLAKE.nextId();
	}

	public static IdGenerator getIdGenerator() {
		return GENERATOR;
	}

}
