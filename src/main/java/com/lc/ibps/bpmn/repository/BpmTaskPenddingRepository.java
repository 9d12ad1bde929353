package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import java.util.List;

public interface BpmTaskPenddingRepository extends IRepository<String, BpmTaskPenddingPo, BpmTaskPendding> {

	List<BpmTaskPenddingPo> findTaskPendding();

	List<BpmTaskPenddingPo> findByTaskId(String taskId);

	/**
	 * Returns a single row for one task and executor pair. findByTaskId returns all rows of the
	 * task.
	 */
	BpmTaskPenddingPo getByTaskIdExecutor(String taskId, String executor);
}
