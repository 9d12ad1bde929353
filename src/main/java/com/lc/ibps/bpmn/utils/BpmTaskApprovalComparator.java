/*
 * Orders task approvals by creation time, earliest first.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;

import java.util.Comparator;
import java.util.Date;

/**
 * bpm 任务审批按照创建时间进行排序
 *
 */
public class BpmTaskApprovalComparator implements Comparator<IBpmTaskApproval>{

	/**
	 * If either approval has no creation time, the two are reported as equal and keep their
	 * relative position.
	 */
	@Override
	public int compare(IBpmTaskApproval o1, IBpmTaskApproval o2) {
		Date date1 = o1.getCreateTime();
		Date date2 = o2.getCreateTime();
		if(BeanUtils.isEmpty(date1) || BeanUtils.isEmpty(date2)){
			return 0;
		}
		return date1.compareTo(date2);
	}

}
