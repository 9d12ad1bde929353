package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAgentCondition;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import java.util.List;

public interface BpmAgentConditionRepository extends IRepository<String, BpmAgentConditionPo, BpmAgentCondition> {

	/**
	 * Returns every row whose main id equals mainId, as a list.
	 */
	List<BpmAgentConditionPo> findByMainId(String mainId);
}
