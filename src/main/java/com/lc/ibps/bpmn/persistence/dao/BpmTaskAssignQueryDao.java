package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

/**
 * <pre>
 * 描述：任务候选人 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskAssignQueryDao extends IQueryDao<String, BpmTaskAssignPo> {

	/**
	 * 符合条件的全部执行人（EXECUTOR_，去重）
	 */
	List<String> queryALLExecutor(QueryFilter queryFilter);

	/**
	 * 执行人为该组的候选记录数
	 */
	Integer countGroup(String groupId);

}
