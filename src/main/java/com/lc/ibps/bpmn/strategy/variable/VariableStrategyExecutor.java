package com.lc.ibps.bpmn.strategy.variable;

import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;

/**
 * 按值来源类型选择取值策略；没有对应策略（如固定值）时原值返回
 */
public class VariableStrategyExecutor {

	private VariableStrategyExecutor() {
	}

	public static VariableStrategy get(String sourceType) {
		if (StringUtil.isBlank(sourceType)) {
			return null;
		}
		Object bean = null;
		try {
			bean = AppUtil.getBean(StringUtil.build(sourceType, "VariableStrategy"));
		} catch (Exception e) {
			bean = null;
		}
		return bean instanceof VariableStrategy ? (VariableStrategy) bean : null;
	}

	public static Object execute(Map<String, DataObjectModel> boInstDataMap, Map<String, Object> bpmVariables, Map<String, Object> variables,
			BpmVariable delegate, String targetFieldType, String sourceType, Object value, String sourceFmt) {
		VariableStrategy strategy = get(sourceType);
		if (strategy == null) {
			return value;
		}
		return strategy.execute(boInstDataMap, bpmVariables, variables, delegate, targetFieldType, sourceType, value, sourceFmt);
	}
}
