/*
 * Declares a String-keyed repository for BpmTaskReminder settings. It adds lookups by definition
 * id, alone or with a node id, plus two helpers that work from a task or from an instance and
 * node.
 */
package com.lc.ibps.bpmn.repository;

import java.util.Date;
import java.util.List;
import java.util.Set;

import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

public interface BpmTaskReminderRepository extends IRepository<String, BpmTaskReminderPo, BpmTaskReminder> {

	List<BpmTaskReminderPo> findByDefId(String defId);

	/**
	 * Narrower form of findByDefId that also takes a node id.
	 */
	List<BpmTaskReminderPo> findByDefIdAndNodeId(String defId, String nodeId);

	/** 任务的执行人用户ID集合 */
	Set<String> findUserSetByTask(BpmTaskPo task);

	/** 相对节点事件（create/complete）的时间 */
	Date getRelStartTime(String procInstId, String relNodeId, String relNodeEvent);

}
