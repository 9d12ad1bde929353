/*
 * Reads process instance history records. Single lookups keep only the first match.
 * getTopBpmProcInst climbs the parent link up to the root, and findIdsByParentId descends depth
 * first through findByParentId, collecting descendant ids. queryCompleted and queryEndHandled add
 * the user id to the caller's QueryFilter before running their named query with it.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;

/**
 * BpmInstHis 仓库实现
 */
@Repository
public class BpmInstHisRepositoryImpl extends AbstractRepository<String, BpmInstHisPo, BpmInstHis> implements BpmInstHisRepository {

	private BpmInstHisQueryDao bpmInstHisQueryDao;

	@Autowired
	public void setBpmInstHisQueryDao(BpmInstHisQueryDao bpmInstHisQueryDao) {
		this.bpmInstHisQueryDao = bpmInstHisQueryDao;
	}

	@Override
	public Class<BpmInstHisPo> getPoClass() {
		return BpmInstHisPo.class;
	}

	@Override
	protected IQueryDao<String, BpmInstHisPo> getQueryDao() {
		return bpmInstHisQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * Returns null for a null or empty list, otherwise the first element. The single-record
	 * getters below share it so they all treat no match the same way.
	 */
	private BpmInstHisPo first(List<BpmInstHisPo> list) {
		return BeanUtils.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public BpmInstHisPo getByInstId(String bpmnInstId) {
		return first(findByKey("getByInstId", "getIdByInstId", b().a("bpmnInstId", bpmnInstId).p()));
	}

	@Override
	public BpmInstHisPo getByBizKey(String bizKey) {
		return first(findByKey("getByBizKey", "getIdByBizKey", b().a("bizKey", bizKey).p()));
	}

	/**
	 * 递归查找顶级父流程实例
	 */
	@Override
	public IBpmProcInst getTopBpmProcInst(String procInstId) {
		IBpmProcInst instance = get(procInstId);
		// Climbs while the parent id is neither zero nor empty. For example, C→B→A, where A's
		// parent is "0", returns A. A null start gives null.
		while (instance != null && !StringValidator.isZeroEmpty(instance.getParentInstId())) {
			IBpmProcInst parent = get(instance.getParentInstId());
			// A parent id that loads nothing stops the climb and returns the last record found,
			// not null.
			if (parent == null) {
				break;
			}
			instance = parent;
		}
		return instance;
	}

	@Override
	public List<String> findIdsByParentId(String parentId, boolean includeSelf) {
		List<String> ids = new ArrayList<String>();
		// With includeSelf, parentId is put first even if no record has that id.
		if (includeSelf) {
			ids.add(parentId);
		}
		collectChildren(parentId, ids);
		return ids;
	}

	/**
	 * Depth first and pre-order, with one query per visited id. For example, A with children B and
	 * C, and B with child D, yields B, D, C after any self entry.
	 */
	private void collectChildren(String parentId, List<String> ids) {
		List<BpmInstHisPo> children = findByParentId(parentId);
		if (BeanUtils.isEmpty(children)) {
			return;
		}
		for (BpmInstHisPo child : children) {
			// An id already in the list is not added again or descended into. This also covers
			// parentId itself when includeSelf put it there.
			if (ids.contains(child.getId())) {
				continue;
			}
			ids.add(child.getId());
			collectChildren(child.getId(), ids);
		}
	}

	@Override
	public List<BpmInstHisPo> findByParentId(String parentId) {
		return findByKey("findByParentId", "findIdsByParentId", b().a("parentInstId", parentId).p());
	}

	@Override
	public List<BpmInstHisPo> findByDefId(String defId) {
		List<String> defIds = new ArrayList<String>();
		// Wraps the single id in a list so that both overloads run through the findByDefIds
		// statement.
		defIds.add(defId);
		return findByDefId(defIds);
	}

	@Override
	public List<BpmInstHisPo> findByDefId(List<String> defIds) {
		// A null or empty list returns an empty list without reaching the query.
		if (BeanUtils.isEmpty(defIds)) {
			return new ArrayList<BpmInstHisPo>();
		}
		return findByKey("findByDefIds", "findIdsByDefIds", b().a("defIds", defIds).p());
	}

	@Override
	public List<BpmInstHisPo> findByDefKey(String defKey) {
		return findByKey("findByDefKey", "findIdsByDefKey", b().a("defKey", defKey).p());
	}

	@Override
	public List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formal) {
		return findByKey("findByDefKeyFormal", "findIdsByDefKeyFormal", b().a("defKey", defKey).a("formal", formal).p());
	}

	@Override
	public List<BpmInstHisPo> findMainNotClearDatas() {
		// The same statement name findMainNotClearDatas is given for both the record key and the
		// id key.
		return findByKey("findMainNotClearDatas", "findMainNotClearDatas", b().p());
	}

	@Override
	public List<BpmInstHisPo> queryCompleted(String userId, QueryFilter queryFilter) {
		// Adds userId to the caller's own filter, so the filter still carries it after the call. A
		// null filter throws before the query runs.
		queryFilter.addParamsFilter("userId", userId);
		return queryByKey("queryCompleted", "queryIdsCompleted", queryFilter);
	}

	@Override
	public List<BpmInstHisPo> queryEndHandled(String userId, QueryFilter queryFilter) {
		// Changes the caller's filter in the same way as queryCompleted before it runs
		// queryEndHandled.
		queryFilter.addParamsFilter("userId", userId);
		return queryByKey("queryEndHandled", "queryIdsEndHandled", queryFilter);
	}
}
