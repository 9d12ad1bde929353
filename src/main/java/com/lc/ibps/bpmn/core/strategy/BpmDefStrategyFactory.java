/*
 * Looks up the import/export strategy bean for a data format. It first tries the bean named by the
 * format value plus the suffix. Failing that, it scans every BpmDefStrategy bean for one whose
 * getDataFormat equals the format.
 */
package com.lc.ibps.bpmn.core.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.util.AppUtil;

import java.util.Map;

/**
 * 流程定义导入导出策略工厂：按数据格式取策略 bean（名称为 格式 + "BpmDefStrategy"，如 xmlBpmDefStrategy）。
 */
public class BpmDefStrategyFactory {

	private static final String BEAN_SUFFIX = "BpmDefStrategy";

	private BpmDefStrategyFactory() {
	}

	/**
	 * 取数据格式对应的策略，没有返回null。
	 */
	public static BpmDefStrategy get(DataFormat dataFormat) {
		if (dataFormat == null) {
			return null;
		}
		Object bean = AppUtil.getBean(dataFormat.value() + BEAN_SUFFIX);
		// Any result that is not a BpmDefStrategy falls through to the type scan.
		if (bean instanceof BpmDefStrategy) {
			return (BpmDefStrategy) bean;
		}
		// 按类型找声明了该格式的策略
		Map<String, BpmDefStrategy> strategies = AppUtil.getBeansOfType(BpmDefStrategy.class);
		// When several strategies declare the same format, the first in the map's iteration order
		// wins.
		for (BpmDefStrategy strategy : strategies.values()) {
			if (dataFormat.equals(strategy.getDataFormat())) {
				return strategy;
			}
		}
		return null;
	}
}
