/*
 * Declares task queries over BpmTaskPo on top of the generic IRepository operations keyed by
 * String. Several listing queries pair a list method with an Integer count method that takes the
 * same arguments, for user, group and shift views, so a caller can fetch the rows and their total
 * separately. The other methods look up tasks by instance, node, definition, parent or identity,
 * or post-process a list that is already loaded.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

import java.util.List;
import java.util.Map;

public interface BpmTaskRepository extends IRepository<String, BpmTaskPo, BpmTask> {

	/**
	 * 根据任务ID获取任务
	 * 
	 * @param taskId
	 * @return
	 */
	BpmTaskPo getByRelateTask(String taskId);

	/**
	 * 根据用户id获取任务
	 *
	 * @param userId
	 * @param params
	 * @return
	 */
	List<BpmTaskPo> findByUser(String userId, Map<String, String> params);

	/**
	 * Same user query as findByUser, limited by the given Page.
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> params, Page page);

	Integer queryByUserCount(String userId, Map<String, String> params, QueryFilter queryFilter);

	/**
	 * 查询任务
	 * @param queryFilter
	 * @param userId
	 * @return
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> params, QueryFilter queryFilter);

	/**
	 * Takes the same arguments as the QueryFilter form of queryByUser, but returns PandingStatVO
	 * rows instead of tasks.
	 */
	List<PandingStatVO> queryPendingStat(String userId, Map<String, String> params, QueryFilter queryFilter);

	List<BpmTaskPo> findByInstAndNode(String instId, String nodeId);

	List<BpmTaskPo> findByInstUser(String instId, String userId);
	
	List<BpmIdentity> findIdentitysByTask(String taskId);
	
	boolean isCandidate(String taskId, String userId);

	List<BpmTaskPo> findByInstUserGroup(String actInstId, String userId,List<BpmIdentity> identities);

	List<BpmTaskPo> findChildsByTask(String parentId);

	List<BpmTaskPo> query(QueryFilter queryFilter, String userId, boolean checkRight);

	List<BpmTaskPo> convertInfo(List<BpmTaskPo> list, Boolean authorizeType, Boolean authorizeRight,Map<String, AuthorizeRightVo> map);

	/**
	 * @describe 查询需要提醒的任务
	 * @return
	 */
	List<BpmTaskPo> findReminderTask();

	/**
	 * @param instIds
	 * @describe 通过流程实例id查找任务
	 * @return
	 */
	List<BpmTaskPo> findByInst(List<String> instIds);

	BpmTaskPo getTaskId(String taskId);

	List<BpmTaskPo> findByInstId(String id);

	/**
	 * isLock and isLockByUserId report the lock state as a String rather than a boolean, so
	 * callers must compare the returned value.
	 */
	String isLock(String taskId);

	String isLockByUserId(String taskId, String userId);

	List<BpmTaskPo> findByParent(String taskId);

	List<BpmTaskPo> findByDefId(List<String> defIds);

	/**
	 * Filter-only overload, next to the user-id forms above; queryByUserCount(QueryFilter) below
	 * is its count counterpart.
	 */
	List<BpmTaskPo> queryByUser(QueryFilter queryFilter);

	Integer queryByUserCount(QueryFilter queryFilter);
	List<BpmTaskPo> queryByGroup(QueryFilter queryFilter);

	Integer queryByGroupCount(QueryFilter queryFilter);

    List<BpmTaskPo> queryByShift(QueryFilter queryFilter);

    Integer queryByShiftCount(QueryFilter queryFilter);

    List<BpmTaskPo> findByDefIdAndNodes(String bpmnDefId, List<String> nodeIds);

    List<BpmTaskPo> findByDefKey(List<String> defKeys);
}
