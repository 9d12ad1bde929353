/*
 * Declares a String-keyed repository for BpmTrigerFlow rows. It adds a cascade load by id, lists
 * by definition id alone or with a node id, and a single lookup by definition, node and defKey.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTrigerFlow;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import java.util.List;

public interface BpmTrigerFlowRepository extends IRepository<String, BpmTrigerFlowPo, BpmTrigerFlow> {

	BpmTrigerFlowPo loadCascade(String id);

	List<BpmTrigerFlowPo> findByDefIdAndNodeId(String procDefId, String nodeId);

	List<BpmTrigerFlowPo> findByDefId(String defId);

	/**
	 * Adds defKey to the definition and node ids to return a single row.
	 */
	BpmTrigerFlowPo getByDefIdNodeIdKey(String defId, String nodeId, String defKey);
}
