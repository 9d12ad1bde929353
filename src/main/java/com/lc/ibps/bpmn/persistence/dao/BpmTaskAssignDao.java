package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

/**
 * <pre>
 * 描述：任务候选人 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskAssignDao extends IDao<String, BpmTaskAssignPo> {

	/**
	 * 删除任务的候选人
	 */
	void delByTask(String taskId);

	/**
	 * 删除实例列表的候选人
	 */
	void delByInst(List<String> instList);

}
