/*
 * Fills in the process name on each agent-definition row by looking up the definition for the
 * row's key.
 */
package com.lc.ibps.bpmn.builder;

import java.util.List;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;

/**
 * 代理流程：补充流程名称
 */
public class BpmAgentDefBuilder {

	private BpmAgentDefBuilder() {
	}

	public static void build(List<BpmAgentDefPo> bpmAgentDefList) {
		if (BeanUtils.isEmpty(bpmAgentDefList)) {
			return;
		}
		// Fetches the service from the application context once per call, not once per row.
		BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
		for (BpmAgentDefPo po : bpmAgentDefList) {
			if (BeanUtils.isEmpty(po.getProcDefKey())) {
				continue;
			}
			// Rows whose key has no definition keep whatever name they already had.
			IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(po.getProcDefKey(), false);
			if (bpmDefine != null) {
				po.setProcDefName(bpmDefine.getName());
			}
		}
	}
}
