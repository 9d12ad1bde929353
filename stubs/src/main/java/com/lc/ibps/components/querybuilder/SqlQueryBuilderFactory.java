// Stand-in for the platform query-builder component's factory (not part of this project).
package com.lc.ibps.components.querybuilder;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.components.querybuilder.support.builder.SqlBuilder;
import com.lc.ibps.components.querybuilder.support.filter.IRuleFilter;
import com.lc.ibps.components.querybuilder.support.filter.ValidateFilter;

/**
 * SQL条件构建器工厂；默认过滤器为 {@link ValidateFilter}，可在其前插入自己的过滤器。
 */
public class SqlQueryBuilderFactory {

	private final List<IRuleFilter> filters = new ArrayList<IRuleFilter>();

	public SqlQueryBuilderFactory() {
		filters.add(new ValidateFilter());
	}

	/** 在第一个该类型的过滤器之前插入；没有该类型时加到最后 */
	public SqlQueryBuilderFactory addFilterBefore(IRuleFilter filter, Class<? extends IRuleFilter> beforeFilter) {
		filters.add(indexOf(beforeFilter, filters.size()), filter);
		return this;
	}

	public SqlBuilder builder() {
		return new SqlBuilder(new ArrayList<IRuleFilter>(filters));
	}

	private int indexOf(Class<? extends IRuleFilter> type, int defaultIndex) {
		for (int i = 0; i < filters.size(); i++) {
			if (type.isInstance(filters.get(i))) {
				return i;
			}
		}
		return defaultIndex;
	}
}
