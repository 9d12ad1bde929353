/*
 * Declares a String-keyed repository for BpmTaskSign rows. It adds lookups by batch, instance ids
 * and task id, single-row lookups by batch, instance, node and index, a vote list, and a sign
 * check for a task.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

public interface BpmTaskSignRepository extends IRepository<String, BpmTaskSignPo, BpmTaskSign> {

	List<BpmTaskSignPo> findByBatch(String batch);

	List<BpmTaskSignPo> findByInstId(List<String> instIds);

	List<BpmTaskSignPo> findByTaskId(String taskId);

	BpmTaskSignPo getByBatchIdx(String batch, Integer index);

	/**
	 * Combines instance id, node id, an Integer index and a batch string into one single-row
	 * lookup.
	 */
	BpmTaskSignPo getByInstNodeIdx(String instId, String nodeId, Integer index, String batch);

	/**
	 * getByTaskId has two overloads: one pairs the task id with an Integer index, the other with a
	 * String qualifiedId.
	 */
	BpmTaskSignPo getByTaskId(String taskId, Integer index);

	BpmTaskSignPo getByTaskId(String taskId, String qualifiedId);

	List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String batch);

	/**
	 * Returns a Boolean wrapper, so a null result is possible and unboxing it would throw.
	 */
	Boolean isSign(String taskId);

}
