/*
 * Declares lookups for BpmTaskChangeAssignPo records on top of the generic IRepository operations
 * keyed by String. Records can be found by one main id, by a list of main ids, by executor type
 * and executor ids, or as a single record by a three-string key.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChangeAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import java.util.List;

public interface BpmTaskChangeAssignRepository extends IRepository<String, BpmTaskChangeAssignPo, BpmTaskChangeAssign> {
	
	List<BpmTaskChangeAssignPo> findByMainId(String mainId);
	
	List<BpmTaskChangeAssignPo> findByMainIds(List<String> mainIds);
	
	BpmTaskChangeAssignPo getTaskChangeAssignByTaskIdExecutorStatus(String actDefId, String bpmTaskChangeId,
			String status);

	List<BpmTaskChangeAssignPo> findAssignByExecutorType(String id, String ownerId, String executorType, List<String> executorIdList);
}
