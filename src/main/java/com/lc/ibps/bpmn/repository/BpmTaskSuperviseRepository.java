/*
 * Declares a String-keyed repository for BpmTaskSupervise rows, adding a list by reminder id and a
 * Date lookup for a reminder id.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import java.util.Date;
import java.util.List;

public interface BpmTaskSuperviseRepository extends IRepository<String, BpmTaskSupervisePo, BpmTaskSupervise> {

	List<BpmTaskSupervisePo> findByReminderId(String reminderId);

	/**
	 * Returns a java.util.Date for one reminder id.
	 */
	Date getRelStartTime(String reminderId);
}
