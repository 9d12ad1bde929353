/*
 * Domain for user data handover log records: it binds the base class to the log DAO and query DAO,
 * supplies the entity class and names the cache. The class-level Transactional annotation makes
 * Spring run the public methods of this bean inside a transaction when they are called through the
 * Spring proxy. The collaborators arrive through setter injection after construction, so they are
 * null until Spring has wired the bean.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverLogDao;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverLogPo;
import com.lc.ibps.bpmn.repository.BpmUserDataHandoverLogRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BpmUserDataHandoverLog extends AbstractDomain<String, BpmUserDataHandoverLogPo> {

	private static final long serialVersionUID = 1L;

	private BpmUserDataHandoverLogDao bpmUserDataHandoverLogDao;
	private BpmUserDataHandoverLogQueryDao bpmUserDataHandoverLogQueryDao;
	private BpmUserDataHandoverLogRepository bpmUserDataHandoverLogRepository;

	@Autowired
	public void setBpmUserDataHandoverLogDao(BpmUserDataHandoverLogDao bpmUserDataHandoverLogDao) {
		this.bpmUserDataHandoverLogDao = bpmUserDataHandoverLogDao;
	}

	@Autowired
	public void setBpmUserDataHandoverLogQueryDao(BpmUserDataHandoverLogQueryDao bpmUserDataHandoverLogQueryDao) {
		this.bpmUserDataHandoverLogQueryDao = bpmUserDataHandoverLogQueryDao;
	}

	@Autowired
	public void setBpmUserDataHandoverLogRepository(BpmUserDataHandoverLogRepository bpmUserDataHandoverLogRepository) {
		this.bpmUserDataHandoverLogRepository = bpmUserDataHandoverLogRepository;
	}

	/**
	 * 初始化操作
	 */
	@Override
	protected void init() {

	}

	/**
	 * 获取javaBeanClass
	 */
	@Override
	public Class<BpmUserDataHandoverLogPo> getPoClass() {
		return BpmUserDataHandoverLogPo.class;
	}

	/**
	 * 获取内部queryDao
	 */
	@Override
	protected IQueryDao<String, BpmUserDataHandoverLogPo> getInternalQueryDao() {
		return bpmUserDataHandoverLogQueryDao;
	}

	/**
	 * 获取内部Dao
	 */
	@Override
	protected IDao<String, BpmUserDataHandoverLogPo> getInternalDao() {
		return bpmUserDataHandoverLogDao;
	}

	/**
	 * 获取内部CacheName
	 */
	@Override
	public String getInternalCacheName() {
		// Same cache name as the trigger and parameter domains.
		return "ibps.bpm.def";
	}

	/**
	 * Public no-argument constructor that Spring uses to instantiate the bean before calling the
	 * Autowired setters.
	 */
	public BpmUserDataHandoverLog() {
		super();
	}
}
