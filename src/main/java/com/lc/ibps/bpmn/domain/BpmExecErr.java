/*
 * Domain object that wires execution-error records into the shared AbstractDomain base. It
 * supplies the write and query DAOs, the entity class, the "ibps.bpm.running" cache name and a
 * disabled update log. With no operations of its own, all reads and writes of these records go
 * through the inherited CRUD.
 */
package com.lc.ibps.bpmn.domain;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

/**
 * BpmExecErr 领域对象
 */
@Service
public class BpmExecErr extends AbstractDomain<String, BpmExecErrPo> {

	private static final long serialVersionUID = 1L;

	private BpmExecErrDao bpmExecErrDao;
	private BpmExecErrQueryDao bpmExecErrQueryDao;

	@Autowired
	public void setBpmExecErrDao(BpmExecErrDao bpmExecErrDao) {
		this.bpmExecErrDao = bpmExecErrDao;
	}

	@Autowired
	public void setBpmExecErrQueryDao(BpmExecErrQueryDao bpmExecErrQueryDao) {
		this.bpmExecErrQueryDao = bpmExecErrQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmExecErrPo> getPoClass() {
		return BpmExecErrPo.class;
	}

	@Override
	protected IDao<String, BpmExecErrPo> getInternalDao() {
		return bpmExecErrDao;
	}

	@Override
	protected IQueryDao<String, BpmExecErrPo> getInternalQueryDao() {
		return bpmExecErrQueryDao;
	}

	/**
	 * Shares the "ibps.bpm.running" cache name with approvals, execution sequences and task
	 * assignee changes.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

}
