/*
 * Repository for pending-task records (BpmTaskPenddingPo). It can return all pending rows, the
 * rows for one task, or the single row for a task and executor. The list lookups go through the
 * inherited findByKey with one statement name given twice, while the single lookup asks the DAO
 * directly. It shares the "ibps.bpm.running" cache name with the other task repositories here.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import com.lc.ibps.bpmn.repository.BpmTaskPenddingRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BpmTaskPenddingRepositoryImpl extends AbstractRepository<String, BpmTaskPenddingPo, BpmTaskPendding> implements
		BpmTaskPenddingRepository {
	private BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao;

	@Autowired
	public void setBpmTaskPenddingQueryDao(BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao) {
		this.bpmTaskPenddingQueryDao = bpmTaskPenddingQueryDao;
	}
	
	@Override
	public Class<BpmTaskPenddingPo> getPoClass() {
		return BpmTaskPenddingPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskPenddingPo> getQueryDao() {
		return bpmTaskPenddingQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmTaskPenddingPo> findTaskPendding() {
		// No parameters are added, so every row the statement selects is returned.
		return findByKey("findTaskPendding", "findTaskPendding", b().p());
	}

	@Override
	public List<BpmTaskPenddingPo> findByTaskId(String taskId) {
		return findByKey("findByTaskId", "findByTaskId", b().a("taskId", taskId).p());
	}

	@Override
	public BpmTaskPenddingPo getByTaskIdExecutor(String taskId, String executor) {
		Map<String, Object> params = b().a("taskId", taskId).a("executor", executor).p();
		// Reads straight from the DAO, without going through the inherited get.
		return bpmTaskPenddingQueryDao.getByKey("getByTaskIdExecutor",params);
	}

}
