/*
 * Declares a String-keyed repository of BpmAgentDef objects backed by BpmAgentDefPo, adding one
 * query that returns a list for a given mainId.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAgentDef;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;
import java.util.List;

public interface BpmAgentDefRepository extends IRepository<String, BpmAgentDefPo, BpmAgentDef> {

	List<BpmAgentDefPo> findByMainId(String mainId);
}
