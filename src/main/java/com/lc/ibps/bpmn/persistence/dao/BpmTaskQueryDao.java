/*
 * Query interface for process tasks, extending the string-keyed IQueryDao. It adds lookups by
 * related task, by user with group map, by instance and node, by instance and user or user groups,
 * by parent task, by instance lists, and for reminders.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程任务 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskQueryDao extends IQueryDao<String, BpmTaskPo> {

	BpmTaskPo getByRelateTask(String relateTaskId);

	List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap);

	/**
	 * The two queryByUser overloads differ only in how results are limited: one takes a Page, the
	 * other a full QueryFilter.
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page);

	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter);

	/**
	 * Takes an untyped parameter map and returns rows of pending-task statistics, not tasks.
	 */
	List<PandingStatVO> queryPendingStat(Map<String, Object> map);

	List<BpmTaskPo> findByInstAndNode(String instId, String nodeId);

	List<BpmTaskPo> findByInstUser(String instId, String userId);

	List<BpmTaskPo> findByInstUserGroup(String bpmnInstId, String userId, List<BpmIdentity> groupList);

	List<BpmTaskPo> findByParent(String parentTaskId);

	List<BpmTaskPo> findByInst(List<String> instIds);

	List<BpmTaskPo> findReminderTask();

	List<BpmTaskPo> findByInstId(String instId);

}
