package com.lc.ibps.bpmn.repository.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;

/**
 * 流程任务仓库实现
 */
@Repository
public class BpmTaskRepositoryImpl extends AbstractRepository<String, BpmTaskPo, BpmTask> implements BpmTaskRepository {

	private BpmTaskQueryDao bpmTaskQueryDao;
	private BpmTaskAssignRepository bpmTaskAssignRepository;

	@Autowired
	public void setBpmTaskQueryDao(BpmTaskQueryDao bpmTaskQueryDao) {
		this.bpmTaskQueryDao = bpmTaskQueryDao;
	}

	@Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}

	@Override
	public Class<BpmTaskPo> getPoClass() {
		return BpmTaskPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getQueryDao() {
		return bpmTaskQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public BpmTaskPo getByRelateTask(String taskId) {
		return bpmTaskQueryDao.getByRelateTask(taskId);
	}

	@Override
	public List<BpmTaskPo> findByUser(String userId, Map<String, String> params) {
		return bpmTaskQueryDao.findByUser(userId, params);
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> params, Page page) {
		return bpmTaskQueryDao.queryByUser(userId, params, page);
	}

	private Map<String, Object> userParams(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (queryFilter != null && queryFilter.getParams() != null) {
			map.putAll(queryFilter.getParams());
		}
		map.put("assignee", userId);
		map.put("groupMap", groupMap);
		map.put("tcStatus", "running");
		map.put("tccStatus", "cancel");
		map.put("typeUser", "employee");
		return map;
	}

	private void addUserParams(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("assignee", userId);
		queryFilter.addParamsFilter("groupMap", groupMap);
		queryFilter.addParamsFilter("tcStatus", "running");
		queryFilter.addParamsFilter("tccStatus", "cancel");
		queryFilter.addParamsFilter("typeUser", "employee");
	}

	@Override
	public Integer queryByUserCount(String userId, Map<String, String> params, QueryFilter queryFilter) {
		return bpmTaskQueryDao.countByKey("getCountByUserDefault", userParams(userId, params, queryFilter));
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> params, QueryFilter queryFilter) {
		addUserParams(userId, params, queryFilter);
		return bpmTaskQueryDao.queryByUser(userId, params, queryFilter);
	}

	@Override
	public List<PandingStatVO> queryPendingStat(String userId, Map<String, String> params, QueryFilter queryFilter) {
		return bpmTaskQueryDao.queryPendingStat(userParams(userId, params, queryFilter));
	}

	@Override
	public List<BpmTaskPo> findByInstAndNode(String instId, String nodeId) {
		return bpmTaskQueryDao.findByInstAndNode(instId, nodeId);
	}

	@Override
	public List<BpmTaskPo> findByInstUser(String instId, String userId) {
		return bpmTaskQueryDao.findByInstUser(instId, userId);
	}

	/**
	 * 任务的候选人（执行人）身份
	 */
	@Override
	public List<BpmIdentity> findIdentitysByTask(String taskId) {
		List<BpmIdentity> identities = new ArrayList<BpmIdentity>();
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(taskId);
		if (BeanUtils.isEmpty(assigns)) {
			return identities;
		}
		for (BpmTaskAssignPo assign : assigns) {
			identities.add(new DefaultBpmIdentity(assign.getExecutor(), null, assign.getType()));
		}
		return identities;
	}

	@Override
	public boolean isCandidate(String taskId, String userId) {
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(taskId);
		if (BeanUtils.isEmpty(assigns) || StringUtil.isBlank(userId)) {
			return false;
		}
		for (BpmTaskAssignPo assign : assigns) {
			if (PartyUtil.findUserIdsByParty(assign.getType(), assign.getExecutor()).contains(userId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<BpmTaskPo> findByInstUserGroup(String actInstId, String userId, List<BpmIdentity> identities) {
		return bpmTaskQueryDao.findByInstUserGroup(actInstId, userId, identities);
	}

	@Override
	public List<BpmTaskPo> findChildsByTask(String parentId) {
		return bpmTaskQueryDao.findByParent(parentId);
	}

	@Override
	public List<BpmTaskPo> query(QueryFilter queryFilter, String userId, boolean checkRight) {
		if (checkRight && StringUtil.isNotBlank(userId)) {
			queryFilter.addParamsFilter("assignee", userId);
			queryFilter.addParamsFilter("typeUser", "employee");
		}
		return query(queryFilter);
	}

	@Override
	public List<BpmTaskPo> convertInfo(List<BpmTaskPo> list, Boolean authorizeType, Boolean authorizeRight,
			Map<String, AuthorizeRightVo> map) {
		return list;
	}

	@Override
	public List<BpmTaskPo> findReminderTask() {
		return bpmTaskQueryDao.findReminderTask();
	}

	@Override
	public List<BpmTaskPo> findByInst(List<String> instIds) {
		if (BeanUtils.isEmpty(instIds)) {
			return new ArrayList<BpmTaskPo>();
		}
		return bpmTaskQueryDao.findByInst(instIds);
	}

	@Override
	public BpmTaskPo getTaskId(String taskId) {
		return get(taskId);
	}

	@Override
	public List<BpmTaskPo> findByInstId(String id) {
		return bpmTaskQueryDao.findByInstId(id);
	}

	private static boolean isLocked(BpmTaskPo po) {
		return po != null && StringUtil.isNotBlank(po.getLockUser()) && !"0".equals(po.getLockUser());
	}

	/**
	 * 任务被锁定时返回锁定人
	 */
	@Override
	public String isLock(String taskId) {
		BpmTaskPo po = get(taskId);
		return isLocked(po) ? po.getLockUser() : null;
	}

	/**
	 * 任务被其他人锁定时返回锁定人
	 */
	@Override
	public String isLockByUserId(String taskId, String userId) {
		BpmTaskPo po = get(taskId);
		if (!isLocked(po) || po.getLockUser().equals(userId)) {
			return null;
		}
		return po.getLockUser();
	}

	@Override
	public List<BpmTaskPo> findByParent(String taskId) {
		return bpmTaskQueryDao.findByParent(taskId);
	}

	@Override
	public List<BpmTaskPo> findByDefId(List<String> defIds) {
		if (BeanUtils.isEmpty(defIds)) {
			return new ArrayList<BpmTaskPo>();
		}
		return findByKey("findByDefIds", "findIdsByDefIds", b().a("defIds", defIds).p());
	}

	@Override
	public List<BpmTaskPo> queryByUser(QueryFilter queryFilter) {
		queryFilter.addParamsFilter("countSqlKey", "getCountByUserDefault");
		return queryByKey("getByUser", "getByUser", queryFilter);
	}

	@Override
	public Integer queryByUserCount(QueryFilter queryFilter) {
		return bpmTaskQueryDao.countByKey("getCountByUserDefault", queryFilter.getParams());
	}

	@Override
	public List<BpmTaskPo> queryByGroup(QueryFilter queryFilter) {
		queryFilter.addParamsFilter("countSqlKey", "getCountByGroup");
		return queryByKey("getByGroup", "getByGroup", queryFilter);
	}

	@Override
	public Integer queryByGroupCount(QueryFilter queryFilter) {
		return bpmTaskQueryDao.countByKey("getCountByGroup", queryFilter.getParams());
	}

	@Override
	public List<BpmTaskPo> queryByShift(QueryFilter queryFilter) {
		queryFilter.addParamsFilter("countSqlKey", "getCountByShift");
		return queryByKey("getByShift", "getByShift", queryFilter);
	}

	@Override
	public Integer queryByShiftCount(QueryFilter queryFilter) {
		return bpmTaskQueryDao.countByKey("getCountByShift", queryFilter.getParams());
	}

	@Override
	public List<BpmTaskPo> findByDefIdAndNodes(String bpmnDefId, List<String> nodeIds) {
		return findByKey("findByDefIdAndNodes", "findIdsByDefIdAndNodes", b().a("bpmnDefId", bpmnDefId).a("nodeIds", nodeIds).p());
	}

	@Override
	public List<BpmTaskPo> findByDefKey(List<String> defKeys) {
		if (BeanUtils.isEmpty(defKeys)) {
			return new ArrayList<BpmTaskPo>();
		}
		return findByKey("findByDefKeys", "findIdsByDefKeys", b().a("defKeys", defKeys).p());
	}
}
