/*
 * Orders task approvals by one key date each, earliest first: creation time for shift entries, and
 * completion time for all others.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;

import java.util.Comparator;
import java.util.Date;

/**
 * bpm 任务审批按照 移交的创建时间和其他节点的完成时间 进行排序
 *
 */
public class BpmTaskApprovalShfitComparator implements Comparator<IBpmTaskApproval>{

	@Override
	public int compare(IBpmTaskApproval o1, IBpmTaskApproval o2) {
		// For a non-shift approval that is not yet complete, the completion time is null, so the
		// creation time is used instead.
		Date date1=null;
		if(NodeStatus.SHIFT.getKey().equals(o1.getStatus())){
			date1=o1.getCreateTime();
		}else{
			date1= o1.getCompleteTime();
			if(BeanUtils.isEmpty(date1)){
				date1=o1.getCreateTime();
			}
		}
		
		Date date2=null;
		if(NodeStatus.SHIFT.getKey().equals(o2.getStatus())){
			date2=o2.getCreateTime();
		}else{
			date2= o2.getCompleteTime();
			if(BeanUtils.isEmpty(date2)){
				date2=o2.getCreateTime();
			}
		}
		// If an approval still has no date, for example one with no creation time, the pair counts
		// as equal.
		if(BeanUtils.isEmpty(date1) || BeanUtils.isEmpty(date2)){
			return 0;
		}
		return date1.compareTo(date2);
	}

}
