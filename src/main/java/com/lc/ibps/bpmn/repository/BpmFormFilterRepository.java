/*
 * Declares a repository for BpmFormFilter rows. It adds a list by definition and node id and
 * single lookups by definition id or by definition and node id.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmFormFilter;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;
import java.util.List;

public interface BpmFormFilterRepository extends IRepository<String, BpmFormFilterPo, BpmFormFilter> {

	/**
	 * Same inputs as getByDefIdNodeId, but returns a list instead of one row.
	 */
	List<BpmFormFilterPo> findByDefIdNodeId(String defId, String nodeId);

	BpmFormFilterPo getByDefId(String defId);

	BpmFormFilterPo getByDefIdNodeId(String defId, String nodeId);
}
