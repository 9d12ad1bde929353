/*
 * Declares a String-keyed BpmAgent repository with three extra reads: loadCascade returns one
 * BpmAgentPo for an id, findByType filters by agent type, delegator and process key, and
 * findByDelegatorId filters by delegator alone.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAgent;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import java.util.List;

public interface BpmAgentRepository extends IRepository<String, BpmAgentPo, BpmAgent> {

	BpmAgentPo loadCascade(String id);

	List<BpmAgentPo> findByType(String agentType, String delegator, String procDefKey);

	List<BpmAgentPo> findByDelegatorId(String delegator);
}
