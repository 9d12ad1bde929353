/*
 * Repository for task tracking records (BpmTaskListPo) keyed by task and owner. It can return one
 * record for a task and owner, all records for a task and a list of owners, or the first record
 * found for a task. It works through AbstractRepository with the injected query DAO and shares the
 * "ibps.bpm.running" cache name with the other task repositories.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskList;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskListQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;
import com.lc.ibps.bpmn.repository.BpmTaskListRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * <pre>
 * 描述：任务追踪Repository接口实现
 * </pre>
 */
@Repository
public class BpmTaskListRepositoryImpl extends AbstractRepository<String, BpmTaskListPo, BpmTaskList> implements BpmTaskListRepository {

	private BpmTaskListQueryDao bpmTaskListQueryDao;
	
	@Autowired
	public void setBpmTaskListQueryDao(BpmTaskListQueryDao bpmTaskListQueryDao) {
		this.bpmTaskListQueryDao = bpmTaskListQueryDao;
	}
	
	@Override
	public Class<BpmTaskListPo> getPoClass() {
		return BpmTaskListPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskListPo> getQueryDao() {
		return bpmTaskListQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public BpmTaskListPo getByTaskIdUserId(String taskId, String owner) {
		// Reads the single record straight from the DAO, without going through the inherited get.
		return bpmTaskListQueryDao.getByKey("getByTaskIdUserId", b().a("taskId", taskId).a("owner", owner).p());
	}

	@Override
	public List<BpmTaskListPo> findByTaskIdUserIds(String taskId, List<String> ownerIds) {
		// The same statement name is passed twice, and the owner list is passed under "ownerIds".
		return findByKey("findByTaskIdUserIds", "findByTaskIdUserIds", b().a("taskId", taskId).a("ownerIds", ownerIds).p());
	}

	@Override
	public BpmTaskListPo getByTaskIdOfFirst(String taskId) {
		QueryFilter queryFilter = new DefaultQueryFilter();
		// Unlike the filters in the assignment repositories, this filter's page is not cleared.
		queryFilter.addFilterWithRealValue("task_id_", taskId, taskId, QueryOP.EQUAL);

		List<BpmTaskListPo> pos = bpmTaskListQueryDao.queryByQueryFilter(queryFilter);
		// "First" means the first row the query returns, because this filter sets no ordering.
		// When nothing matches, the result is null.
		return BeanUtils.isNotEmpty(pos) ? pos.get(0) : null;
	}

}
