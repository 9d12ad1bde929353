/*
 * Declares the String-keyed repository for BpmInst running process instances. It adds subject
 * building, top-level instance resolution, history lookups, and user and group scoped listings in
 * Page, QueryFilter and count forms. It also covers request, draft, handled and revoke queries,
 * child instance lookups, delete checks, running statistics, seven-day summaries,
 * history-to-instance conversion and cache eviction by key.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import java.util.List;
import java.util.Map;

public interface BpmInstRepository extends IRepository<String, BpmInstPo, BpmInst> {

	/**
	 * Takes a process definition, the start command and a default instance, and returns the
	 * subject as a String.
	 */
	String getSubject(IBpmProcDefine<IBpmProcExtendDefine> bpmDefinition, ProcInstCmd procInstCmd, BpmInstPo defaultBpmProcessInstance);

	<T extends IBpmProcInst> T getTopBpmProcInst(String proceInstId);

	/**
	 * getBpmInstById, getByInstId and getHistoryById all return a single BpmInstPo and differ only
	 * in which identifier they take.
	 */
	BpmInstPo getBpmInstById(String instId);

	BpmInstPo getByInstId(String bpmnInstId);

	BpmInstPo getHistoryById(String id);

	List<BpmInstPo> findByUserId(String userId);

	/**
	 * Page-based overloads of the user and group queries; the QueryFilter-based overloads follow
	 * further down.
	 */
	List<BpmInstPo> queryByUserId(String userId, Page page);

	List<BpmInstPo> findByUserIdGroupList(String userId, List<String> groupList);

	List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, Page page);

	/**
	 * Parameter is spelled usreId, unlike the sibling methods.
	 */
	List<BpmInstPo> findByAttendUserId(String usreId);

	List<BpmInstPo> findByBpmnDefKey(String bpmDefKey);

	List<BpmInstPo> queryByAttendUserId(String userId, Page page);

	List<BpmInstPo> queryByAttendUserId(String userId, QueryFilter queryFilter);

	List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, QueryFilter queryFilter);

	List<BpmInstPo> queryByUserId(String userId, QueryFilter queryFilter);

	/**
	 * queryRequest and queryRequestCount take the same inputs so a result page and its total line
	 * up; the drafts pair below follows the same pattern.
	 */
	List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilter);

	Integer queryRequestCount(String userId, QueryFilter queryFilter);

	List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilter);

	Integer queryDraftsCount(String userId, QueryFilter queryFilter);

	List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilter);

	/**
	 * Returns entities; findIdsByParentId below takes the same inputs and returns only ids.
	 */
	List<BpmInstPo> findByParentId(String parentId, boolean includeSelf);

	List<String> findIdsByParentId(String parentId, boolean includeSelf);

	List<BpmInstPo> findByDefId(String defId);

	/**
	 * Overload that starts from an instance object instead of an instance id string.
	 */
	IBpmProcInst getTopBpmProcInst(IBpmProcInst instance);

	BpmInstPo getHistoryByInstId(String instId);

	/**
	 * Returns a Map rather than a String or void, unlike the cannotDelete methods on the
	 * definition repository.
	 */
	Map<String, Object> cannotDelete2(QueryFilter queryFilter, String curUser, String... ids);

	/**
	 * Returns RunningStatVO rows, scoped by the current user id and an isSuper flag.
	 */
	List<RunningStatVO> queryRunningStat(QueryFilter queryFilter, String curUserId, boolean isSuper);

	/**
	 * These three return IBpmProcInst, taking a business key alone or a definition key with a
	 * business key.
	 */
	IBpmProcInst getHistoryByBizKey(String bizKey);

	IBpmProcInst getInfoByBizKey(String bizKey);

	IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey);

	List<BpmInstPo> queryRevoke(String userId, QueryFilter queryFilter);

	/**
	 * Same inputs as queryRevoke, returning a separate list.
	 */
	List<BpmInstPo> queryRevokeIncludeSign(String userId, QueryFilter queryFilter);

	/**
	 * Count and list pair over one QueryFilter, with no user id parameter.
	 */
	Integer queryAllHandledCount(QueryFilter queryFilter);

	List<BpmInstPo> queryAllHandled(QueryFilter queryFilter);

	List<String> findInstIdsByIds(List<String> instIdList);

	List<BpmInstPo> findByDefKeyFormal(String defKey, String formal);

	List<BpmInstPo> findByDefId(List<String> defIds);

	List<BpmInstPo> findByParentId(String parentId);

	/**
	 * Both seven-day methods return loose maps per row rather than entities.
	 */
	List<Map<String, Object>> findRequestIn7Days(String userId);

	List<Map<String, Object>> findCompletedIn7Days(String userId);

	/**
	 * Returns the instances as a map keyed by String instead of a list.
	 */
	Map<String, BpmInstPo> findByIdsAsMap(List<String> ids);

	/**
	 * Maps a list of BpmInstHisPo to a list of BpmInstPo.
	 */
	List<BpmInstPo> transFromHis(List<BpmInstHisPo> bpmInstHisPos);
	/**
	 * Takes the primary key of the entry to evict and returns nothing.
	 */
	void evict(String pk);

	List<BpmInstPo> query(QueryFilter queryFilter, String curUserId, boolean isSuper);
}
