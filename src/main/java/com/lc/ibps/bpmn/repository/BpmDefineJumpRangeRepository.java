/*
 * Declares a repository for BpmDefineJumpRange rows. It adds a cache id helper, a single lookup by
 * definition and node id, and a list by definition id.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefineJumpRange;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;
import java.util.List;

public interface BpmDefineJumpRangeRepository extends IRepository<String, BpmDefineJumpRangePo, BpmDefineJumpRange> {

	/**
	 * Returns a String built from a definition id and node id, not a stored row.
	 */
	String cacheId(String defId,String nodeId);

	BpmDefineJumpRangePo getByDefIdNodeId(String defId, String nodeId);

	List<BpmDefineJumpRangePo> findByDefId(String defId);
}
