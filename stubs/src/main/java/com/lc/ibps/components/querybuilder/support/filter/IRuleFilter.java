// Stand-in for the platform query-builder component's rule filter contract (not part of this project).
package com.lc.ibps.components.querybuilder.support.filter;

import com.lc.ibps.components.querybuilder.support.model.JsonRule;
import com.lc.ibps.components.querybuilder.support.model.enums.EnumBuilderType;

/**
 * 规则过滤器：构建前对每条（非组）规则做校验或值转换，可修改规则。
 */
public interface IRuleFilter {

	void doFilter(JsonRule jsonRule, EnumBuilderType type) throws Exception;
}
