/*
 * Domain service for supervision receiver records, which BpmTaskSupervise uses to save and delete
 * the receivers of a supervision. It only plugs its DAO, query DAO, entity class and cache name
 * into AbstractDomain and turns off update logging.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：督办接收者 实体
 * </pre>
 */
@Service
public class BpmTaskSuperviseUser extends AbstractDomain<String,BpmTaskSuperviseUserPo> {
	private static final long serialVersionUID = 7753781761108622115L;
	private BpmTaskSuperviseUserDao bpmTaskSuperviseUserDao;
	private BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao;
	
	@Autowired
	public void setBpmTaskSuperviseUserDao(BpmTaskSuperviseUserDao bpmTaskSuperviseUserDao) {
		this.bpmTaskSuperviseUserDao = bpmTaskSuperviseUserDao;
	}
	
	@Autowired
	public void setBpmTaskSuperviseUserQueryDao(BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao) {
		this.bpmTaskSuperviseUserQueryDao = bpmTaskSuperviseUserQueryDao;
	}

	@Override
	protected void init() {
		
	}

	@Override
	public Class<BpmTaskSuperviseUserPo> getPoClass() {
	
		return BpmTaskSuperviseUserPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmTaskSuperviseUserPo> getInternalQueryDao() {
		return bpmTaskSuperviseUserQueryDao;
	}

	/**
	 * Saves and deletes from BpmTaskSupervise's cascade reach this DAO through the inherited save
	 * and delete.
	 */
	@Override
	protected IDao<String, BpmTaskSuperviseUserPo> getInternalDao() {
		return bpmTaskSuperviseUserDao;
	}

	/* (non-Javadoc)
	 * @see com.lc.ibps.base.framework.domain.AbstractDomain#isUpdateLogOpenning()
	 */
	@Override
	public boolean isUpdateLogOpenning() {
		// Returning false tells the base class not to keep an update log for receiver records.
		return false;
	}
	
	/**
	 * Same cache name as the parent supervision domain, ibps.bpm.running.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

}
