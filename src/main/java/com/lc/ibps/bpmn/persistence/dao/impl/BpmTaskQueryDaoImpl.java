/*
 * Reads process tasks through keyed MyBatis statements, with three configuration switches shaping
 * the user-centred queries. findByUser and the paged queryByUser share the getByUser statement and
 * build the same parameter map. That map holds the user and group map from getParamByGroupMap,
 * fixed status and user-type entries, and delegator and lock flags that are added only when their
 * switches are on. The QueryFilter variant of queryByUser instead picks a count statement from the
 * optimisation switch and stores it in the caller's filter.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程任务 DAO接口
 * </pre>
 */
@Service
public class BpmTaskQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskPo> implements BpmTaskQueryDao {

	private static final long serialVersionUID = -6237281530458244069L;
	
	/**
	 * 流程委托是否开启。 
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean delegatorVisible;

	/**
	 * 是否开启流程任务加锁。
	 */
	@Value("${bpm.lock.visible:false}")
	private boolean lockVisible;
	/**
	 * 是否开启待办优化
	 */
	@Value("${auto.sync.task.pending.open:false}")
	private boolean optimizeEnabled;
	

	@Override
    public String getNamespace() {
        return BpmTaskPo.class.getName();
    }

	@Override
	public BpmTaskPo getByRelateTask(String relateTaskId) {
		BpmTaskPo task =   this.getByKey("getByRelateTask", relateTaskId);
		return task;
	}

	@Override
	public List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap) {
		Map<String, Object> params = getParamByGroupMap(userId, groupMap);
		// Fixed literals handed to getByUser together with the user and groups; the statement
		// decides how they filter.
		params.put("tcStatus", "running");
		params.put("tccStatus", "cancel");
		params.put("typeUser", "employee");
		
		// When a switch is off, its key is absent from the map rather than set to some other
		// value.
		if(delegatorVisible) {
			params.put("delegatorVisible", "1");
		}
		
		if(lockVisible) {
			params.put("lockVisible", "1");
		}
		
		return this.findByKey("getByUser", params);
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page) {
		Map<String, Object> params = getParamByGroupMap(userId, groupMap);
		params.put("tcStatus", "running");
		params.put("tccStatus", "cancel");
		params.put("typeUser", "employee");
		
		if(delegatorVisible) {
			params.put("delegatorVisible", "1");
		}
		
		if(lockVisible) {
			params.put("lockVisible", "1");
		}
		
		// Same parameters as findByUser, with the page passed on for paging.
		return this.findByKey("getByUser", params, page);
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		// Default count statement; the optimisation switch replaces it, e.g. when enabled it picks
		// getCountByUser.
		String countSqlKey = "getCountByUserDefault";
		if(optimizeEnabled) {
			countSqlKey = "getCountByUser";
		}
		// This writes into the caller's filter, so the chosen count key stays in it after the
		// call.
		queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return this.queryByQueryFilter("getByUser", queryFilter);
	}

	@Override
	public List<PandingStatVO> queryPendingStat(Map<String, Object> map) {
		// Returns statistics objects rather than task entities, through findList.
		return this.findList("pendingStatistics", map);
	}

	@Override
	public List<BpmTaskPo> findByInstAndNode(String instId, String nodeId) {
		Map<String, Object> params = b().a("instId", instId).a("nodeId", nodeId).p();
		return this.findByKey("getByInstAndNode", params);
	}

	@Override
	public List<BpmTaskPo> findByInstUser(String instId, String userId) {
		Map<String, Object> params = b().a("instId", instId).a("assigneeId", userId).p();
		// The user-type entry is added after the map is built, so that map must accept further
		// entries.
		params.put("typeUser", "employee");
		return this.findByKey("getByInstUser", params);
	}

	@Override
	public List<BpmTaskPo> findByInstUserGroup(String bpmnInstId, String userId, List<BpmIdentity> groupList) {
		Map<String, Object> params = b().a("bpmnInstId", bpmnInstId).a("userId", userId).a("groupList", groupList).p();
		params.put("typeUser", "employee");
		return this.findByKey("getByInstUserGroup", params);
	}

	@Override
	public List<BpmTaskPo> findByParent(String parentTaskId) {
		return this.findByKey("getByParent", parentTaskId);
	}

	@Override
	public List<BpmTaskPo> findByInst(List<String> instIds) {
		return this.findByKey("getByInst",  b().a("instIds", instIds).p());
	}

	@Override
	public List<BpmTaskPo> findReminderTask() {
		// This statement takes no parameter, so null is passed.
		return this.findByKey("findReminderTask",  null);
	}

	/**
	 * Base map for both getByUser callers, which then add entries to it, so it must be mutable.
	 */
	private Map<String, Object> getParamByGroupMap(String userId, Map<String, String> groupMap) {
		Map<String, Object> params = b().a("groupMap", groupMap).a("assignee", userId).p();
		return params;
	}

	@Override
	public List<BpmTaskPo> findByInstId(String instId) {
		return this.findByKey("findByInstId", instId);
	}

}
