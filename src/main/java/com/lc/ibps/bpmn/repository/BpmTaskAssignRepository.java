/*
 * Declares a String-keyed repository for BpmTaskAssign rows. It adds lookups by task, by task with
 * executor and type, by instance list and by assignee. It also offers an executor query, a group
 * count and a per-task grouping that leaves out one assign type.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import java.util.List;
import java.util.Map;

public interface BpmTaskAssignRepository extends IRepository<String, BpmTaskAssignPo, BpmTaskAssign> {

	List<BpmTaskAssignPo> getByTask(String taskId);

	BpmTaskAssignPo getByTaskExeType(String taskId, String executorId, String type);

	List<BpmTaskAssignPo> getByInst(List<String> instList);

	List<String> queryALLExecutor(QueryFilter queryFilter);

	/**
	 * Returns an Integer count for a single group id.
	 */
	Integer countGroup(String groupId);

	/**
	 * Returns a map from String keys to lists of assignments, built from the given task ids and
	 * one assign type.
	 */
	Map<String, List<BpmTaskAssignPo>> findByTasksExcludingAssignType(List<String> taskIds, String assignType);

	List<BpmTaskAssignPo> findByAssign(String executor, String type);
}
