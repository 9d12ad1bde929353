package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseUser;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import java.util.List;

public interface BpmTaskSuperviseUserRepository extends IRepository<String, BpmTaskSuperviseUserPo, BpmTaskSuperviseUser> {

	/**
	 * Returns all supervise-user rows under the given id, with the name spelled as written.
	 */
	List<BpmTaskSuperviseUserPo> findBySeperviseId(String seperviseId);
}
