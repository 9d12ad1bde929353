/*
 * Declares a String-keyed repository for BpmApprove records. It adds QueryFilter-driven paging and
 * count queries, lookups by instance, node, task and auditor, and an aggregate count of action
 * types per process instance.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import java.util.List;
import java.util.Map;

public interface BpmApproveRepository extends IRepository<String, BpmApprovePo, BpmApprove> {

	/**
	 * Count that takes the same QueryFilter type as queryHandled, so the pair can give a total and
	 * a page.
	 */
	Integer queryHandledCount(QueryFilter queryFilter);

	List<BpmApprovePo> queryHandled(QueryFilter queryFilter);

	List<BpmApprovePo> getByInstId(String instId);

	List<BpmApprovePo> findByInstIdOrSupIdAndHis(String instId);

	/**
	 * Overload of getByInstId that adds a sort string.
	 */
	List<BpmApprovePo> getByInstId(String instId, String sort);

	/**
	 * Returns a single String instance id, not a record.
	 */
	String getTopInstId(String instId);

	List<String> getListByInstId(String supInstId);

	List<BpmApprovePo> findCurrentByInstId(String instId);

	List<BpmApprovePo> getListByInstNodeId(String instId, String nodeId);

	/**
	 * Two findByInstNodeId overloads differ only in the third parameter: a boolean isAuditorNull
	 * here and a String status below.
	 */
	List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, boolean isAuditorNull);

	List<BpmApprovePo> getByInstIdsAndWait(List<String> list);

	List<BpmApprovePo> getFormOpinionByInstId(String instId);

	/**
	 * Returns one record, matched on both the task id and a status string.
	 */
	BpmApprovePo getByTaskId(String taskId, String status);

	List<BpmApprovePo> findByPinstDefId(String pinstId, String defId);

	List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, String status);

	BpmApprovePo findByInstIdStatus(String instId);

	List<BpmApprovePo> findByTaskIds(List<String> taskIds,String status);

	BpmApprovePo getByInstNodeId(String instId, String nodeId, String taskId);

	/**
	 * Returns a map from String keys to Integer counts, built from a list of process instance ids
	 * and a list of action types.
	 */
	Map<String, Integer> getActionTimesByProcInstIds(List<String> procInstIds,List<String> actionTypes);

	List<BpmApprovePo> findByAuditor(String auditor);
}
