// Stand-in for the platform's J2Cache channel: an in-process map per region (not part of this project).
package com.lc.ibps.base.framework.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.oschina.j2cache.CacheObject;

/**
 * 进程内缓存通道，接口形如 J2Cache 的 CacheChannel：按区域（region）存放键值。
 */
public class LocalCacheChannel {

	private static final LocalCacheChannel INSTANCE = new LocalCacheChannel();

	/** 缓存空值时存放的占位对象。 */
	private static final Object NULL_OBJECT = new Object();

	private final Map<String, Map<String, Object>> regions = new ConcurrentHashMap<String, Map<String, Object>>();

	public static LocalCacheChannel getInstance() {
		return INSTANCE;
	}

	private Map<String, Object> region(String region) {
		return regions.computeIfAbsent(region == null ? "" : region, r -> new ConcurrentHashMap<String, Object>());
	}

	/**
	 * 取缓存；不存在时 CacheObject 的值为 null。
	 */
	public CacheObject get(String region, String key, boolean... cacheNullObject) {
		// In this stub, cacheNullObject is ignored and every value comes from one in-process map
		// reported as LEVEL_1. J2Cache instead reads level 1, then level 2.
		Object value = key == null ? null : region(region).get(key);
		return new CacheObject(region, key, CacheObject.LEVEL_1, value == NULL_OBJECT ? null : value);
	}

	public boolean exists(String region, String key) {
		return key != null && region(region).containsKey(key);
	}

	public void set(String region, String key, Object value) {
		set(region, key, value, false);
	}

	public void set(String region, String key, Object value, boolean cacheNullObject) {
		if (key == null) {
			return;
		}
		if (value == null) {
			if (cacheNullObject) {
				region(region).put(key, NULL_OBJECT);
			}
			return;
		}
		region(region).put(key, value);
	}

	public void evict(String region, String... keys) {
		if (keys == null) {
			return;
		}
		Map<String, Object> map = region(region);
		for (String key : keys) {
			if (key != null) {
				map.remove(key);
			}
		}
	}

	public void clear(String region) {
		region(region).clear();
	}

	public void clearAll() {
		for (Map<String, Object> map : regions.values()) {
			map.clear();
		}
	}

}
