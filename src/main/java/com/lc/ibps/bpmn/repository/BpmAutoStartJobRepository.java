/*
 * Declares a String-keyed repository for BpmAutoStartJob entries, adding one list lookup by the
 * parent auto-start id.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAutoStartJob;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;

public interface BpmAutoStartJobRepository extends IRepository<String, BpmAutoStartJobPo, BpmAutoStartJob> {

	/**
	 * The implementation passes this value under the parameter key autoId.
	 */
	List<BpmAutoStartJobPo> findByMainId(String autoId);

}
