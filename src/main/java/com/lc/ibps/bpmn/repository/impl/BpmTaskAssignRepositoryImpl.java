/*
 * Repository for task-assignment rows (BpmTaskAssignPo), reached through the inherited
 * AbstractRepository helpers and the query DAO set by the setter. It can look rows up by task, by
 * task plus executor plus type, by a list of process instances, or by executor and type. Two
 * methods build a DefaultQueryFilter with paging cleared, so every match comes back in one list,
 * and one of them groups the result by task id. getQueryDao hands the injected DAO to the base
 * class, so the setter must run before any query.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BpmTaskAssignRepositoryImpl extends AbstractRepository<String, BpmTaskAssignPo, BpmTaskAssign> implements BpmTaskAssignRepository {

	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;

	@Autowired
	public void setBpmTaskAssignQueryDao(BpmTaskAssignQueryDao bpmTaskAssignQueryDao) {
		this.bpmTaskAssignQueryDao = bpmTaskAssignQueryDao;
	}

	@Override
	public Class<BpmTaskAssignPo> getPoClass() {
		return BpmTaskAssignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getQueryDao() {
		return bpmTaskAssignQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The same cache name is returned by every task repository in this package, so they all
		// share one cache.
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmTaskAssignPo> getByTask(String taskId) {
		return findByKey("getByTask", "getIdByTask", b().a("taskId", taskId).p());
	}

	@Override
	public BpmTaskAssignPo getByTaskExeType(String taskId, String executorId, String type) {
		Map<String, Object> params = b().a("taskId", taskId).a("executorId", executorId).a("type", type).p();
		// This query only finds the matching row's id. The full record is then read through the
		// inherited get, and null is returned when no row matches.
		BpmTaskAssignPo po = bpmTaskAssignQueryDao.getByKey("getIdByTaskExeType", params);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}

		return this.get(po.getId());
	}

	@Override
	public List<BpmTaskAssignPo> getByInst(List<String> instList) {
		return findByKey("getByInst", "getIdByInst", b().a("list", instList).p());
	}

	@Override
	public List<String> queryALLExecutor(QueryFilter queryFilter) {
		return bpmTaskAssignQueryDao.queryALLExecutor(queryFilter);
	}
	@Override
	public Integer countGroup(String groupId) {
		return bpmTaskAssignQueryDao.countGroup(groupId);
	}

	@Override
	public Map<String, List<BpmTaskAssignPo>> findByTasksExcludingAssignType(List<String> taskIds, String assignType) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		// Clearing the page removes the row limit, so all assignments for every listed task are
		// returned rather than one page.
		queryFilter.setPage(null);

		queryFilter.addFilterWithRealValue("TASK_ID_", taskIds, taskIds, QueryOP.IN);
		// Rows whose ASSIGN_TYPE_ equals assignType are dropped. For example, tasks [t1, t2] with
		// type X keep only the non-X assignments of t1 and t2.
		queryFilter.addFilterWithRealValue("ASSIGN_TYPE_", assignType, assignType, QueryOP.NOT_EQUAL);
		return toMap(query(queryFilter));
	}

	@Override
	public List<BpmTaskAssignPo> findByAssign(String executor, String type) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);

		queryFilter.addFilterWithRealValue("EXECUTOR_", executor, executor, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("TYPE_", type, type, QueryOP.EQUAL);
		return query(queryFilter);
	}

	/**
	 * Groups rows by task id and keeps query order within each group. A null or empty input gives
	 * an empty map, never null. For example, rows (t1,a), (t2,b), (t1,c) give {t1:[a,c], t2:[b]}.
	 */
	private Map<String, List<BpmTaskAssignPo>> toMap(List<BpmTaskAssignPo> list) {
		Map<String, List<BpmTaskAssignPo>> resultMap = Maps.newHashMap();
		if(BeanUtils.isEmpty(list)){
			return resultMap;
		}
		for (BpmTaskAssignPo po : list) {
			// A new list is made only for a task id not yet in the map. Putting back an existing
			// list just replaces it with itself.
			List<BpmTaskAssignPo> listTemp = resultMap.getOrDefault(po.getTaskId(), new ArrayList<BpmTaskAssignPo>());
			listTemp.add(po);
			resultMap.put(po.getTaskId(), listTemp);
		}
		return resultMap;
	}

}
