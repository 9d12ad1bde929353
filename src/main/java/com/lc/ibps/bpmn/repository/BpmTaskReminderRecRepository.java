/*
 * Declares a String-keyed repository for BpmTaskReminderRec rows. It adds per-user and per-task
 * counts, a per-instance count map for a user, the latest record for a task and user, a list by
 * task, and eviction by key.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import java.util.List;
import java.util.Map;

public interface BpmTaskReminderRecRepository extends IRepository<String, BpmTaskReminderRecPo, BpmTaskReminderRec> {

	/**
	 * Takes remindType as an int, while getAmountByTaskId below takes a Short, so callers pass
	 * different types to the two counts.
	 */
	int getAmountByUserTaskId(String taskId, String userId,int remindType);

	/**
	 * Returns a map from String keys to Integer values for one user, limited to the given instance
	 * ids.
	 */
	Map<String, Integer> findRemindTimesByUserId(String userId, List<String> instIds);

	int getAmountByTaskId(String taskId, Short remindType);

	BpmTaskReminderRecPo getLastReminderRec(String bpmTaskId, String userId);

	List<BpmTaskReminderRecPo> findByTaskId(String taskId);
	/**
	 * Takes the primary key of the entry to evict and returns nothing.
	 */
	void evict(String pk);
}
