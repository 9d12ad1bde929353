/*
 * Domain service for agent definition rows, the child records that BpmAgent batch-creates and
 * deletes by parent id. It supplies its DAOs and entity class to the AbstractDomain base class,
 * disables update logging, and returns the same cache name as BpmAgent. deleteByMainId looks up
 * each parent's rows through the repository and deletes them one by one.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentDefDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;
import com.lc.ibps.bpmn.repository.BpmAgentDefRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BPM_AGENT_DEF 领域模型
 *
 */
@Service
public class BpmAgentDef extends AbstractDomain<String, BpmAgentDefPo> {


	private static final long serialVersionUID = -5705175542206749602L;


	private BpmAgentDefDao bpmAgentDefDao;
	private BpmAgentDefQueryDao bpmAgentDefQueryDao;
	private BpmAgentDefRepository bpmAgentDefRepository;

	@Autowired
	public void setBpmAgentDefDao(BpmAgentDefDao bpmAgentDefDao) {
		this.bpmAgentDefDao = bpmAgentDefDao;
	}

	@Autowired
	public void setBpmAgentDefQueryDao(BpmAgentDefQueryDao bpmAgentDefQueryDao) {
		this.bpmAgentDefQueryDao = bpmAgentDefQueryDao;
	}

	@Autowired
	public void setBpmAgentDefRepository(BpmAgentDefRepository bpmAgentDefRepository) {
		this.bpmAgentDefRepository = bpmAgentDefRepository;
	}

	
	@Override
	protected void init() {}

	@Override
	public Class<BpmAgentDefPo> getPoClass() {
		return BpmAgentDefPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmAgentDefPo> getInternalQueryDao() {
		return bpmAgentDefQueryDao;
	}

	@Override
	protected IDao<String, BpmAgentDefPo> getInternalDao() {
		return bpmAgentDefDao;
	}
	
	/**
	 * Returning false tells the base class not to log updates to definition rows.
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
	 * Each argument is a parent agent id, not a row id. Every matching definition row is deleted
	 * by its own id, so a parent with no rows costs only the lookup.
	 */
	public void deleteByMainId(String... ids) {
		for(String id:ids){
			List<BpmAgentDefPo> list=bpmAgentDefRepository.findByMainId(id);
			for (BpmAgentDefPo po : list) {
				delete(po.getId());
			}
		}
	}


}
