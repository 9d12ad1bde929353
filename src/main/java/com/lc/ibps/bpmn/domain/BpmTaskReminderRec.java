/*
 * Domain service for reminder-sent detail records, wired by Spring setter injection to a DAO, a
 * query DAO and a repository. The base AbstractDomain runs persistence through the DAOs returned
 * by getInternalDao and getInternalQueryDao. delExpired finds expired rows with a named query and
 * removes them one at a time. evict sends cache clearing to the repository.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务提醒（已提醒）明细 实体
 * </pre>
 */
@Service
public class BpmTaskReminderRec extends AbstractDomain<String, BpmTaskReminderRecPo> {
	private static final long serialVersionUID = 4982867957367478945L;
	private BpmTaskReminderRecDao bpmTaskReminderRecDao;
	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;
	private BpmTaskReminderRecRepository bpmTaskReminderRecRepository;
	
	@Autowired
	public void setBpmTaskReminderRecDao(BpmTaskReminderRecDao bpmTaskReminderRecDao) {
		this.bpmTaskReminderRecDao = bpmTaskReminderRecDao;
	}
	
	@Autowired
	public void setBpmTaskReminderRecQueryDao(BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao) {
		this.bpmTaskReminderRecQueryDao = bpmTaskReminderRecQueryDao;
	}
	
	@Autowired
	public void setBpmTaskReminderRecRepository(BpmTaskReminderRecRepository bpmTaskReminderRecRepository) {
		this.bpmTaskReminderRecRepository=bpmTaskReminderRecRepository;
	}
	
	@Override
	protected void init() {
	}


	@Override
	public Class<BpmTaskReminderRecPo> getPoClass() {
		return BpmTaskReminderRecPo.class;
	}
	
	@Override
	protected IDao<String, BpmTaskReminderRecPo> getInternalDao() {
		return bpmTaskReminderRecDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderRecPo> getInternalQueryDao() {
		return bpmTaskReminderRecQueryDao;
	}

	/**
	 * Same cache name as the other task domains here, so they all share the ibps.bpm.running
	 * cache.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	/**
	 * 清理过期的数据。
	 */
	public void delExpired(){
		// Runs the named query findIds4Expired and deletes each returned record by id through the
		// inherited delete; an empty result deletes nothing.
		List<BpmTaskReminderRecPo> list = bpmTaskReminderRecQueryDao.findByKey("findIds4Expired");
		for (BpmTaskReminderRecPo po : list) {
			delete(po.getId());
		}
	}
	/**
	 * Replaces the inherited evict with the repository's evict for the same key.
	 */
	@Override
	public void evict(String pk) {
		// 清除提醒记录缓存
		bpmTaskReminderRecRepository.evict(pk);
	}
}
