package com.lc.ibps.bpmn.strategy.condition.rule;

import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.strategy.variable.VariableStrategyExecutor;
import com.lc.ibps.components.querybuilder.support.filter.IRuleFilter;
import com.lc.ibps.components.querybuilder.support.model.JsonRule;
import com.lc.ibps.components.querybuilder.support.model.enums.EnumBuilderType;

/**
 * 条件规则值转换：规则的 data 中给出值来源类型（sourceType）和格式（fmt）时，
 * 由取值策略把规则值换算成实际值
 */
public class JacksonFieldValueConvertFilter implements IRuleFilter {

	private final Map<String, DataObjectModel> boInstDataMap;
	private final Map<String, Object> bpmVariables;
	private final Map<String, Object> variables;
	private final BpmVariable delegate;

	public JacksonFieldValueConvertFilter(Map<String, DataObjectModel> boInstDataMap, Map<String, Object> bpmVariables,
			Map<String, Object> variables, BpmVariable delegate) {
		this.boInstDataMap = boInstDataMap;
		this.bpmVariables = bpmVariables;
		this.variables = variables;
		this.delegate = delegate;
	}

	@Override
	public void doFilter(JsonRule jsonRule, EnumBuilderType type) throws Exception {
		if (jsonRule == null || jsonRule.isGroup()) {
			return;
		}
		Object data = jsonRule.getData();
		if (!(data instanceof Map)) {
			return;
		}
		Map<?, ?> dataMap = (Map<?, ?>) data;
		Object sourceType = dataMap.get("sourceType");
		if (sourceType == null) {
			return;
		}
		Object fmt = dataMap.get("fmt");
		Object value = VariableStrategyExecutor.execute(boInstDataMap, bpmVariables, variables, delegate, jsonRule.getType(),
				sourceType.toString(), jsonRule.getValue(), fmt == null ? null : fmt.toString());
		jsonRule.setValue(value);
	}
}
