/*
 * Domain service for agent condition rows, the child records that BpmAgent creates and deletes by
 * parent id. It wires its DAOs into the AbstractDomain base class, turns off update logging, and
 * returns the same cache name as BpmAgent and BpmAgentDef. deleteByMainId finds the rows of each
 * parent through the repository and deletes each one by its own id.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentConditionDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentConditionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.repository.BpmAgentConditionRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BPM_AGENT_CONDITION 领域模型
 *
 */
@Service
public class BpmAgentCondition extends AbstractDomain<String, BpmAgentConditionPo> {


	private static final long serialVersionUID = -7899850325541220060L;


	private BpmAgentConditionDao bpmAgentConditionDao;
	private BpmAgentConditionQueryDao bpmAgentConditionQueryDao;
	private BpmAgentConditionRepository bpmAgentConditionRepository;

	@Autowired
	public void setBpmAgentConditionDao(BpmAgentConditionDao bpmAgentConditionDao) {
		this.bpmAgentConditionDao = bpmAgentConditionDao;
	}

	@Autowired
	public void setBpmAgentConditionQueryDao(BpmAgentConditionQueryDao bpmAgentConditionQueryDao) {
		this.bpmAgentConditionQueryDao = bpmAgentConditionQueryDao;
	}

	@Autowired
	public void setBpmAgentConditionRepository(BpmAgentConditionRepository bpmAgentConditionRepository) {
		this.bpmAgentConditionRepository = bpmAgentConditionRepository;
	}
	
	@Override
	protected void init() {}

	@Override
	public Class<BpmAgentConditionPo> getPoClass() {
		return BpmAgentConditionPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmAgentConditionPo> getInternalQueryDao() {
		return bpmAgentConditionQueryDao;
	}

	@Override
	protected IDao<String, BpmAgentConditionPo> getInternalDao() {
		return bpmAgentConditionDao;
	}
	
	/**
	 * Returning false tells the base class not to log updates to these rows.
	 */
	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}
	
	/**
	 * Takes any number of parent ids; with none given, nothing is deleted. Rows are removed one at
	 * a time through the base delete, not in one bulk statement. For example, two parents with
	 * three conditions each lead to six delete calls.
	 */
	public void deleteByMainId(String... mainIds) {
		for(String mainId:mainIds){
			List<BpmAgentConditionPo> list=bpmAgentConditionRepository.findByMainId(mainId);
			for (BpmAgentConditionPo po : list) {
				delete(po.getId());
			}
		}
		
	}

}
