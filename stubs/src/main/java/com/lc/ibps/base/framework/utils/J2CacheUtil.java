// Stand-in for the platform framework's J2Cache utility (not part of this project).
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.framework.cache.LocalCacheChannel;

/**
 * 缓存工具：清空区域或全部缓存，生成缓存键。
 */
public class J2CacheUtil {

	private J2CacheUtil() {
	}

	public static LocalCacheChannel getChannel() {
		return LocalCacheChannel.getInstance();
	}

	/** 清空一个区域。 */
	public static void flush(String region) {
		getChannel().clear(region);
	}

	/** 清空全部缓存。 */
	public static void flushAll() {
		getChannel().clearAll();
	}

	/** 删除区域中的若干键。 */
	public static void evict(String region, String... keys) {
		getChannel().evict(region, keys);
	}

	/** 缓存键：租户.前缀.主键 */
	public static String key(String tenantId, String prefix, Object pk) {
		return tenantId + "." + prefix + "." + pk;
	}

}
