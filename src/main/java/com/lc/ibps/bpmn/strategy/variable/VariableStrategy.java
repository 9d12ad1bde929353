package com.lc.ibps.bpmn.strategy.variable;

import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;

/**
 * 取值策略：按值来源类型（bean 名为 &lt;sourceType&gt;VariableStrategy）计算设置的值
 */
public interface VariableStrategy {

	/**
	 * @param boInstDataMap   业务对象实例数据
	 * @param bpmVariables    流程变量
	 * @param variables       所有变量
	 * @param delegate        引擎代理（任务或执行）
	 * @param targetFieldType 目标字段类型
	 * @param sourceType      值来源类型
	 * @param value           来源值（脚本、字段、系统变量名等）
	 * @param sourceFmt       值的格式
	 */
	Object execute(Map<String, DataObjectModel> boInstDataMap, Map<String, Object> bpmVariables, Map<String, Object> variables,
			BpmVariable delegate, String targetFieldType, String sourceType, Object value, String sourceFmt);
}
