/*
 * Reads countersign records of tasks through the base repository's keyed lookups, each list
 * statement paired with an ids statement. The single-record getters share first(), which returns
 * the first row when several match and null when none do. isSign builds on findByTaskId, and the
 * cache name matches the task repository's.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

/**
 * BpmTaskSign 仓库实现
 */
@Repository
public class BpmTaskSignRepositoryImpl extends AbstractRepository<String, BpmTaskSignPo, BpmTaskSign> implements BpmTaskSignRepository {

	private BpmTaskSignQueryDao bpmTaskSignQueryDao;

	@Autowired
	public void setBpmTaskSignQueryDao(BpmTaskSignQueryDao bpmTaskSignQueryDao) {
		this.bpmTaskSignQueryDao = bpmTaskSignQueryDao;
	}

	@Override
	public Class<BpmTaskSignPo> getPoClass() {
		return BpmTaskSignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getQueryDao() {
		return bpmTaskSignQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * Takes row 0, so when several records match, the getter returns whichever the statement lists
	 * first; a null or empty list gives null.
	 */
	private BpmTaskSignPo first(List<BpmTaskSignPo> list) {
		return BeanUtils.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public List<BpmTaskSignPo> findByBatch(String batch) {
		return findByKey("findByBatch", "findIdsByBatch", b().a("batch", batch).p());
	}

	@Override
	public List<BpmTaskSignPo> findByInstId(List<String> instIds) {
		return findByKey("findByInstIds", "findIdsByInstIds", b().a("instIds", instIds).p());
	}

	@Override
	public List<BpmTaskSignPo> findByTaskId(String taskId) {
		return findByKey("findByTaskId", "findIdsByTaskId", b().a("taskId", taskId).p());
	}

	@Override
	public BpmTaskSignPo getByBatchIdx(String batch, Integer index) {
		// Batch and index together pick the record; the result is null when nothing matches.
		return first(findByKey("findByBatchIdx", "findIdsByBatchIdx", b().a("batch", batch).a("index", index).p()));
	}

	@Override
	public BpmTaskSignPo getByInstNodeIdx(String instId, String nodeId, Integer index, String batch) {
		// All four arguments (instance, node, index and batch) go into the one lookup, with the
		// same first-or-null rule.
		return first(findByKey("findByInstNodeIdx", "findIdsByInstNodeIdx",
				b().a("instId", instId).a("nodeId", nodeId).a("index", index).a("batch", batch).p()));
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, Integer index) {
		return first(findByKey("findByTaskIdIdx", "findIdsByTaskIdIdx", b().a("taskId", taskId).a("index", index).p()));
	}

	/**
	 * Overload of getByTaskId keyed by qualifiedId instead of index, with the same first-or-null
	 * rule.
	 */
	@Override
	public BpmTaskSignPo getByTaskId(String taskId, String qualifiedId) {
		return first(findByKey("findByTaskIdQualified", "findIdsByTaskIdQualified",
				b().a("taskId", taskId).a("qualifiedId", qualifiedId).p()));
	}

	@Override
	public List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String batch) {
		// Returns every vote record for the instance, node and batch, not just the first.
		return findByKey("findVoteByInstNode", "findVoteIdsByInstNode",
				b().a("instId", instId).a("nodeId", nodeId).a("batch", batch).p());
	}

	@Override
	public Boolean isSign(String taskId) {
		// True when at least one sign record exists for the task; the full list query runs to
		// decide.
		return BeanUtils.isNotEmpty(findByTaskId(taskId));
	}
}
