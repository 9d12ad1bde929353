/*
 * Prepares node-triggered flow records in place. Each record without a parameter list gets one
 * loaded from BpmTrigerParamRepository by its id. If its action equals a button code, ignoring
 * case, the action is replaced by that button's alias. Parameters are still loaded when there are
 * no buttons; only the action rewrite is skipped.
 */
package com.lc.ibps.bpmn.builder;

import java.util.List;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.repository.BpmTrigerParamRepository;

/**
 * 节点触发流程：装载参数，并把按钮编码统一为按钮别名
 */
public class BpmTrigerFlowBuilder {

	private BpmTrigerFlowBuilder() {
	}

	public static void buildList(List<BpmTrigerFlowPo> trigerFlows, List<Button> buttons) {
		if (BeanUtils.isEmpty(trigerFlows)) {
			return;
		}
		BpmTrigerParamRepository bpmTrigerParamRepository = AppUtil.getBean(BpmTrigerParamRepository.class);
		for (BpmTrigerFlowPo trigerFlow : trigerFlows) {
			// The check is for null, not for empty, so a record already holding an empty list is
			// not queried again.
			if (trigerFlow.getBpmTrigerParamPoList() == null) {
				trigerFlow.setBpmTrigerParamPoList(bpmTrigerParamRepository.findByMainId(trigerFlow.getId()));
			}
			if (BeanUtils.isEmpty(buttons) || BeanUtils.isEmpty(trigerFlow.getAction())) {
				continue;
			}
			for (Button button : buttons) {
				if (BeanUtils.isNotEmpty(button.getCode()) && button.getCode().equalsIgnoreCase(trigerFlow.getAction())) {
					trigerFlow.setAction(button.getAlias());
					// Stops at the first match, so when two button codes match, the earlier
					// button's alias wins.
					break;
				}
			}
		}
	}
}
