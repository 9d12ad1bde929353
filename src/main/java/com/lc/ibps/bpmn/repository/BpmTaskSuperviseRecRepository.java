/*
 * Declares a String-keyed repository for BpmTaskSuperviseRec rows. It adds a no-argument
 * findExpired list, per-user and per-task counts, and the latest record for a task and user.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import java.util.List;

public interface BpmTaskSuperviseRecRepository extends IRepository<String, BpmTaskSuperviseRecPo, BpmTaskSuperviseRec> {

	List<BpmTaskSuperviseRecPo> findExpired();

	/**
	 * superviseType is an int here and a Short in getAmountByTaskId below.
	 */
	int getAmountByUserTaskId(String taskId, String userId, int superviseType);

	int getAmountByTaskId(String taskId, Short superviseType);

	BpmTaskSuperviseRecPo getLastSuperviseRec(String bpmTaskId, String userId);
}
