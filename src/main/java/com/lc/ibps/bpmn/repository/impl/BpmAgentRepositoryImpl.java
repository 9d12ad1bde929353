/*
 * Loads delegation agents as BpmAgentPo together with their child lists. For each agent it reads
 * definitions and conditions by the agent id through the two injected child repositories, runs the
 * matching builder over each list, and sets both lists on the agent. loadCascade does this for one
 * id, and findByType does it for every enabled agent that matches a type, delegator and process
 * key. findByDelegatorId returns agents without child lists. All three dependencies arrive by
 * setter injection and must be set before any call.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.builder.BpmAgentConditionBuilder;
import com.lc.ibps.bpmn.builder.BpmAgentDefBuilder;
import com.lc.ibps.bpmn.domain.BpmAgent;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.repository.BpmAgentConditionRepository;
import com.lc.ibps.bpmn.repository.BpmAgentDefRepository;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BpmAgent 仓库接口实现
 * </pre>
 */
@Repository
public class BpmAgentRepositoryImpl extends AbstractRepository<String, BpmAgentPo, BpmAgent> implements BpmAgentRepository {

	private BpmAgentQueryDao bpmAgentQueryDao;

	private BpmAgentDefRepository bpmAgentDefRepository;

	private BpmAgentConditionRepository bpmAgentConditionRepository;

    @Autowired
    public void setBpmAgentQueryDao(BpmAgentQueryDao bpmAgentQueryDao) {
        this.bpmAgentQueryDao = bpmAgentQueryDao;
    }

	@Autowired
    public void setBpmAgentDefRepository(BpmAgentDefRepository bpmAgentDefRepository) {
        this.bpmAgentDefRepository = bpmAgentDefRepository;
    }

	@Autowired
	public void setBpmAgentConditionRepository(BpmAgentConditionRepository bpmAgentConditionRepository) {
		this.bpmAgentConditionRepository = bpmAgentConditionRepository;
	}

	@Override
	public Class<BpmAgentPo> getPoClass() {
		return BpmAgentPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmAgentPo> getQueryDao() {
		return bpmAgentQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}

	@Override
	public BpmAgentPo loadCascade(String id) {
		// When id fails StringUtil.isNotEmpty, this stays null and no child lookups run.
		BpmAgentPo bpmAgentPo = null;

		if (StringUtil.isNotEmpty(id)) {
			bpmAgentPo = get(id);

			List<BpmAgentDefPo> bpmAgentDefPoList = bpmAgentDefRepository.findByMainId(id);

			// Each builder runs over its list before the list is set on the agent, so the agent
			// only holds lists that have passed through the builder.
			BpmAgentDefBuilder.build(bpmAgentDefPoList);

			bpmAgentPo.setBpmAgentDefPoList(bpmAgentDefPoList);

			List<BpmAgentConditionPo> bpmAgentConditionPoList =bpmAgentConditionRepository.findByMainId(id);
			
			BpmAgentConditionBuilder.build(bpmAgentConditionPoList);
			
			bpmAgentPo.setBpmAgentConditionPoList(bpmAgentConditionPoList);

		}
		return bpmAgentPo;
	}

	
	
	@Override
	public List<BpmAgentPo> findByType(String agentType, String delegator, String procDefKey) {
		// isEnabled is fixed to BpmAgentPo.ENABLED, so only agents with that flag match, whatever
		// values the caller passes for the other three.
		List<BpmAgentPo> list =(List<BpmAgentPo>) findByKey("findByType", "findIdsByType", b().a("agentType", agentType).a("delegator", delegator).a("isEnabled", BpmAgentPo.ENABLED).a("procDefKey", procDefKey).p());
		// Each matched agent costs two more lookups: with 3 agents, this loop issues 6 child
		// queries after the first query.
		for (BpmAgentPo po : list) {
			List<BpmAgentDefPo> bpmAgentDefPoList = bpmAgentDefRepository.findByMainId(po.getId());
			BpmAgentDefBuilder.build(bpmAgentDefPoList);
			po.setBpmAgentDefPoList(bpmAgentDefPoList);
			List<BpmAgentConditionPo> bpmAgentConditionPoList =bpmAgentConditionRepository.findByMainId(po.getId());
			BpmAgentConditionBuilder.build(bpmAgentConditionPoList);
			po.setBpmAgentConditionPoList(bpmAgentConditionPoList);
		}
		return list;
	}

	@Override
	public List<BpmAgentPo> findByDelegatorId(String delegator) {
		// Unlike findByType and loadCascade, this returns agents with no definition or condition
		// lists attached.
		return findByKey("findByDelegatorId", "findByDelegatorId", delegator);
	}
}
