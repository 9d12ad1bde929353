/*
 * Domain object that wires execution-sequence records into the shared AbstractDomain base. It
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
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

/**
 * BpmExecSeq 领域对象
 */
@Service
public class BpmExecSeq extends AbstractDomain<String, BpmExecSeqPo> {

	private static final long serialVersionUID = 1L;

	private BpmExecSeqDao bpmExecSeqDao;
	private BpmExecSeqQueryDao bpmExecSeqQueryDao;

	@Autowired
	public void setBpmExecSeqDao(BpmExecSeqDao bpmExecSeqDao) {
		this.bpmExecSeqDao = bpmExecSeqDao;
	}

	@Autowired
	public void setBpmExecSeqQueryDao(BpmExecSeqQueryDao bpmExecSeqQueryDao) {
		this.bpmExecSeqQueryDao = bpmExecSeqQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmExecSeqPo> getPoClass() {
		return BpmExecSeqPo.class;
	}

	@Override
	protected IDao<String, BpmExecSeqPo> getInternalDao() {
		return bpmExecSeqDao;
	}

	@Override
	protected IQueryDao<String, BpmExecSeqPo> getInternalQueryDao() {
		return bpmExecSeqQueryDao;
	}

	/**
	 * Shares the "ibps.bpm.running" cache name with approvals, execution errors and task assignee
	 * changes.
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
