/*
 * Declares a repository for BpmCirculate objects, adding a cascade load by id and a read-state
 * query for one notify id and receiver pair.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmCirculate;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;

public interface BpmCirculateRepository extends IRepository<String, BpmCirculatePo, BpmCirculate> {

	BpmCirculatePo loadCascade(String id);

	/**
	 * Returns a String rather than a boolean, so callers compare the value instead of testing it
	 * directly.
	 */
	String isRead(String notifyId, String receiverId);
}
