/*
 * Declares a String-keyed repository for BpmFormRights rows. It adds a list by definition id and
 * both list and single lookups by definition id, node id and rights type.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmFormRights;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

public interface BpmFormRightsRepository extends IRepository<String, BpmFormRightsPo, BpmFormRights> {

	List<BpmFormRightsPo> findByDefId(String defId);

	List<BpmFormRightsPo> findByDefIdAndNodeIdAndRightsType(String defId, String nodeId, String rightsType);

	/**
	 * Single-row counterpart of the list lookup above with the same three inputs.
	 */
	BpmFormRightsPo getByDefIdAndNodeIdAndRightsType(String defId, String nodeId, String rightsType);

}
