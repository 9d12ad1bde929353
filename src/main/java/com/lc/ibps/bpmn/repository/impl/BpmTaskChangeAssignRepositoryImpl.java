/*
 * Repository for the detail rows of a task change (hand-over) record. Each row points to its
 * parent change through TASK_CHANGE_ID_ or mainId and names an executor. Rows can be looked up by
 * one parent id, by a list of parent ids, by task plus executor plus assign status, or by
 * executor, type, change type and task ids. BpmTaskChangeRepositoryImpl calls findByMainId and
 * findByMainIds to attach these rows to their parent change records, and this repository shares
 * the "ibps.bpm.running" cache name with it.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChangeAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <p>Title:任务转交指派明细Repository实现</p>
 */
@Repository
public class BpmTaskChangeAssignRepositoryImpl extends AbstractRepository<String, BpmTaskChangeAssignPo, BpmTaskChangeAssign> implements BpmTaskChangeAssignRepository {
	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	@Autowired
	public void setBpmTaskChangeAssignQueryDao(BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao) {
		this.bpmTaskChangeAssignQueryDao = bpmTaskChangeAssignQueryDao;
	}

	@Override
	public Class<BpmTaskChangeAssignPo> getPoClass() {
		return BpmTaskChangeAssignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getQueryDao() {
		return bpmTaskChangeAssignQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmTaskChangeAssignPo> findByMainId(String mainId) {
		// Used once per parent by loadCascade and findUserByTask in BpmTaskChangeRepositoryImpl.
		return findByKey("findByMainId", "findIdsByMainId", b().a("mainId", mainId).p());
	}

	@Override
	public List<BpmTaskChangeAssignPo> findByMainIds(List<String> mainIds) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		// With paging cleared, the rows for all parent ids come back in one call. The caller then
		// matches each row to its parent by task change id.
		queryFilter.setPage(null);

		queryFilter.addFilterWithRealValue("TASK_CHANGE_ID_", mainIds, mainIds, QueryOP.IN);
		return query(queryFilter);
	}

	@Override
	public BpmTaskChangeAssignPo getTaskChangeAssignByTaskIdExecutorStatus(String taskId, String executor,
			String assignStatus) {
		Map<String, Object> params = b().a("taskId", taskId).a("executor", executor).a("assignStatus", assignStatus).p();
		// The single row comes straight from the DAO and does not go through the inherited get.
		return bpmTaskChangeAssignQueryDao.getByKey("getTaskChangeAssignByTaskIdExecutorStatus",params);
	}

	@Override
	public List<BpmTaskChangeAssignPo> findAssignByExecutorType(String executor, String type, String changeType,
			List<String> taskIds) {
		// One statement name is given for both names findByKey takes.
		return findByKey("findAssignByExecutorType","findAssignByExecutorType",b().a("type", type).a("executor", executor).a("changeType", changeType).a("taskIds", taskIds).p());
	}
}
