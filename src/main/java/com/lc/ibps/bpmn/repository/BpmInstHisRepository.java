/*
 * Declares the String-keyed repository for BpmInstHis historical process instances. It adds
 * lookups by instance id, business key and parent id, queries by definition id, key and formal
 * flag, and user-scoped completed and handled queries driven by a QueryFilter.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

public interface BpmInstHisRepository extends IRepository<String, BpmInstHisPo, BpmInstHis> {

	BpmInstHisPo getByInstId(String bpmnInstId);

	BpmInstHisPo getByBizKey(String bizKey);

	/**
	 * Returns the IBpmProcInst interface instead of a BpmInstHisPo.
	 */
	IBpmProcInst getTopBpmProcInst(String procInstId);

	/**
	 * includeSelf decides whether the parent's own id is part of the request.
	 */
	List<String> findIdsByParentId(String parentId, boolean includeSelf);

	List<BpmInstHisPo> findByParentId(String parentId);

	List<BpmInstHisPo> findByDefId(String defId);

	/**
	 * Overload taking a list of definition ids instead of one id.
	 */
	List<BpmInstHisPo> findByDefId(List<String> defIds);

	List<BpmInstHisPo> findByDefKey(String defKey);

	List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formal);

	/** 未清理的主版本历史数据 */
	List<BpmInstHisPo> findMainNotClearDatas();

	/**
	 * Both user-scoped queries take a user id with a QueryFilter.
	 */
	List<BpmInstHisPo> queryCompleted(String userId, QueryFilter queryFilter);

	List<BpmInstHisPo> queryEndHandled(String userId, QueryFilter queryFilter);

}
