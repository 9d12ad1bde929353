/*
 * Repository for BpmAgentConditionPo built on AbstractRepository, with a setter-injected query DAO
 * and one extra finder by main id. It returns the cache name ibps.bpm.auth, the same name the
 * agent and agent-definition repositories here return. BpmAgentRepositoryImpl calls findByMainId
 * to attach conditions to each agent it loads.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAgentCondition;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentConditionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.repository.BpmAgentConditionRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程委托规则 仓库接口实现
 * </pre>
 */
@Repository
public class BpmAgentConditionRepositoryImpl extends AbstractRepository<String, BpmAgentConditionPo, BpmAgentCondition> implements BpmAgentConditionRepository {
	
	private BpmAgentConditionQueryDao bpmAgentConditionQueryDao;
	
	@Autowired
	public void setBpmAgentConditionQueryDao(BpmAgentConditionQueryDao bpmAgentConditionQueryDao) {
		this.bpmAgentConditionQueryDao = bpmAgentConditionQueryDao;
	}
	
	@Override
	public Class<BpmAgentConditionPo> getPoClass() {
		return BpmAgentConditionPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmAgentConditionPo> getQueryDao() {
		return bpmAgentConditionQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}
	
	@Override
	public List<BpmAgentConditionPo> findByMainId(String mainId) {
		// Delegates to the inherited findByKey with the statement names findByMainId and
		// findIdsByMainId, and the main id as the only parameter.
		List<BpmAgentConditionPo> list = findByKey("findByMainId", "findIdsByMainId", mainId);
		return list;
	}
}
