package com.lc.ibps.bpmn.api.service;

import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.model.node.IJumpRule;

/**
 * 跳转规则计算。
 *
 */
public interface JumpRuleCalc {

	/**
	 * 按顺序计算跳转规则，返回第一个满足条件的目标节点。
	 *
	 * @param jumpRuleList 跳转规则
	 * @param params 变量
	 * @return 目标节点ID，都不满足时为空
	 */
	String eval(List<? extends IJumpRule> jumpRuleList, Map<String, Object> params);

}
