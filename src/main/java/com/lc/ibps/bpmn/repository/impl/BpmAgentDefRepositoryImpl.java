/*
 * Repository for BpmAgentDefPo on AbstractRepository that adds one finder by main id to the
 * inherited operations. BpmAgentRepositoryImpl calls that finder for each agent it loads, then
 * runs BpmAgentDefBuilder over the result before attaching it.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAgentDef;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;
import com.lc.ibps.bpmn.repository.BpmAgentDefRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程委托定义 仓库接口实现
 * </pre>
 */
@Repository
public class BpmAgentDefRepositoryImpl extends AbstractRepository<String, BpmAgentDefPo, BpmAgentDef> implements BpmAgentDefRepository {
	
	private BpmAgentDefQueryDao bpmAgentDefQueryDao;
	
	@Autowired
	public void setBpmAgentDefQueryDao(BpmAgentDefQueryDao bpmAgentDefQueryDao) {
		this.bpmAgentDefQueryDao = bpmAgentDefQueryDao;
	}
	
	@Override
	public Class<BpmAgentDefPo> getPoClass() {
		return BpmAgentDefPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmAgentDefPo> getQueryDao() {
		return bpmAgentDefQueryDao;
	}

	/**
	 * Shares the ibps.bpm.auth cache name with the agent and agent-condition repositories.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}
	
	@Override
	public List<BpmAgentDefPo> findByMainId(String mainId) {
		// Follows the same findByKey pattern as the condition repository, with findByMainId and
		// findIdsByMainId as the statement names.
		List<BpmAgentDefPo> list = findByKey("findByMainId", "findIdsByMainId", mainId);
		return list;
	}
}
