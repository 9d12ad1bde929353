/*
 * Declares queries over BpmTaskChangePo records on top of the generic IRepository operations keyed
 * by String. Most lookups pair a task, instance or user id with an executorType string, so the
 * same records are read separately for each operation type. findUserByTask returns string maps
 * rather than records, and getStatus returns a single status string.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import java.util.List;
import java.util.Map;

public interface BpmTaskChangeRepository extends IRepository<String, BpmTaskChangePo, BpmTaskChange> {
	BpmTaskChangePo loadCascade(String id);

	/**
	 * 获取当前用户是否传阅，已阅，代填，代填已阅
	 * @param taskId
	 * @param userId
	 * @param executorType 当前传阅操作类型
	 * @return
	 */
	String getStatus(String taskId, String userId, String executorType);

	List<Map<String, String>> findUserByTask(String taskId, String executorType);

	List<BpmTaskChangePo> findByTask(String id, String executorType);

	List<BpmTaskChangePo> findByTaskCascade(String id, String executorType);

	BpmTaskChangePo getByTaskIdAndExecutorId(String id, String userId, String executorType);

	List<BpmTaskChangePo> findByInstNode(String instId, String nodeId, String executorType);

	List<BpmTaskChangePo> findByInst(List<String> instIds);

	Integer queryCount(QueryFilter filter);

	List<BpmTaskChangePo> queryExecutorRunningByUserId(String userId, String executorTypes, List<String> orgExecutorIds);
	
	/**
	 * Batch form of findByTask, in which several task ids share one executorType.
	 */
	List<BpmTaskChangePo> findByTasks(List<String> taskIds, String executorType);

    List<BpmTaskChangePo> queryByExecutorId(String popleId);

    List<BpmTaskChangePo> queryByOwnerId(String popleId);
}
