/*
 * Fills in executor names on task change-assignment records in place. It gathers the distinct
 * non-empty executor ids, resolves them with a single PartyUtil.findNamesByIds call, and writes
 * each name back onto the same records.
 */
package com.lc.ibps.bpmn.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.utils.PartyUtil;

/**
 * 任务变更执行人：补充执行人名称
 */
public class BpmTaskChangeAssignBuilder {

	private BpmTaskChangeAssignBuilder() {
	}

	public static void build(List<BpmTaskChangeAssignPo> assignList) {
		if (BeanUtils.isEmpty(assignList)) {
			return;
		}
		// A list checked with contains keeps the ids in first-seen order with no duplicates, so
		// each id goes to the name lookup once.
		List<String> ids = new ArrayList<String>();
		for (BpmTaskChangeAssignPo po : assignList) {
			if (BeanUtils.isNotEmpty(po.getExecutor()) && !ids.contains(po.getExecutor())) {
				ids.add(po.getExecutor());
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		Map<String, String> names = PartyUtil.findNamesByIds(ids);
		for (BpmTaskChangeAssignPo po : assignList) {
			po.setExecutorName(names.get(po.getExecutor()));
		}
	}
}
