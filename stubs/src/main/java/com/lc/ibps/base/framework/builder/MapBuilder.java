// Stand-in for the platform framework's parameter map builder (not part of this project).
package com.lc.ibps.base.framework.builder;

import java.util.HashMap;

/**
 * 参数 Map 构建器：{@code b().a("k", v).a("k2", v2).p()}。
 */
public class MapBuilder {

	private final HashMap<String, Object> map = new HashMap<String, Object>();

	/** 加一个键值。 */
	public MapBuilder a(String key, Object value) {
		map.put(key, value);
		return this;
	}

	/** 得到可修改的 Map。 */
	public HashMap<String, Object> p() {
		return map;
	}

}
