/*
 * Fills in agent names on conditional agent records with one name lookup covering all distinct
 * agent IDs.
 */
package com.lc.ibps.bpmn.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.utils.PartyUtil;

/**
 * 条件代理：补充代理人名称
 */
public class BpmAgentConditionBuilder {

	private BpmAgentConditionBuilder() {
	}

	public static void build(List<BpmAgentConditionPo> bpmAgentConditionList) {
		if (BeanUtils.isEmpty(bpmAgentConditionList)) {
			return;
		}
		// Collects each non-empty agent ID only once, so a list with the same agent on three rows
		// adds one key to the lookup.
		List<String> ids = new ArrayList<String>();
		for (BpmAgentConditionPo po : bpmAgentConditionList) {
			if (BeanUtils.isNotEmpty(po.getAgenterId()) && !ids.contains(po.getAgenterId())) {
				ids.add(po.getAgenterId());
			}
		}
		// Skips the lookup entirely when no row has an agent ID.
		if (ids.isEmpty()) {
			return;
		}
		Map<String, String> names = PartyUtil.findNamesByIds(ids);
		// Every row's name is overwritten, so an ID that is absent from the result map sets the
		// name to null.
		for (BpmAgentConditionPo po : bpmAgentConditionList) {
			po.setAgenterName(names.get(po.getAgenterId()));
		}
	}
}
