package com.lc.ibps.bpmn.repository;


import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmGuide;
import com.lc.ibps.bpmn.persistence.entity.BpmGuidePo;

public interface BpmGuideRepository extends IRepository<String, BpmGuidePo, BpmGuide> {

	/**
	 * Returns a single guide for a definition id, not a list.
	 */
	BpmGuidePo getByDefId(String defId);

}
