/*
 * Declares lookups for BpmTaskListPo records on top of the generic IRepository operations: one
 * record per task and user, records for several owners, and a single first record for a task.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskList;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;

import java.util.List;

public interface BpmTaskListRepository extends IRepository<String, BpmTaskListPo, BpmTaskList> {
	/**
	 * 根据任务ID和用户ID获取一条任务排序信息数据。
	 * 
	 * @param taskId
	 * @param userId
	 * @return
	 */
	BpmTaskListPo getByTaskIdUserId(String taskId, String userId);

	List<BpmTaskListPo> findByTaskIdUserIds(String taskIds, List<String> tenantOwnerIds);

	BpmTaskListPo getByTaskIdOfFirst(String taskId);
}
