package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

/**
 * <pre>
 * 描述：任务转办委托 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskChangeQueryDao extends IQueryDao<String, BpmTaskChangePo> {

	/**
	 * 任务上该用户（所有人或执行人）处于给定状态的转办/代理记录数
	 */
	Integer getStatus(String taskId, String userId, String status);

}
