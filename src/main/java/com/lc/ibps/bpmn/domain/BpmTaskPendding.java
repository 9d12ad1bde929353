/*
 * Persistence-only domain for pending-task records: it wires the write and query DAOs through
 * setters and hands them, with the PO class, to the inherited AbstractDomain operations, adding no
 * logic of its own.
 */
package com.lc.ibps.bpmn.domain;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

/**
 * BpmTaskPendding 领域对象
 */
@Service
public class BpmTaskPendding extends AbstractDomain<String, BpmTaskPenddingPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskPenddingDao bpmTaskPenddingDao;
	private BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao;

	@Autowired
	public void setBpmTaskPenddingDao(BpmTaskPenddingDao bpmTaskPenddingDao) {
		this.bpmTaskPenddingDao = bpmTaskPenddingDao;
	}

	@Autowired
	public void setBpmTaskPenddingQueryDao(BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao) {
		this.bpmTaskPenddingQueryDao = bpmTaskPenddingQueryDao;
	}

	/**
	 * No extra setup is needed, so the required init hook is left empty.
	 */
	@Override
	protected void init() {

	}

	@Override
	public Class<BpmTaskPenddingPo> getPoClass() {
		return BpmTaskPenddingPo.class;
	}

	@Override
	protected IDao<String, BpmTaskPenddingPo> getInternalDao() {
		return bpmTaskPenddingDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskPenddingPo> getInternalQueryDao() {
		return bpmTaskPenddingQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as BpmTaskList, so both domains share one region for running data.
		return "ibps.bpm.running";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		// Returning false keeps writes through this domain out of the update log.
		return false;
	}

}
