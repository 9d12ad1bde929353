package com.lc.ibps.bpmn.service;

import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

/**
 * 引擎任务服务：为并行会签补签创建新的会签实例任务
 */
public interface ActTaskService {

	/**
	 * 以指定任务所在的并行会签节点为模板，为用户新建一个会签实例（执行+任务）
	 *
	 * @param taskId 会签节点上的任一引擎任务ID
	 * @param userId 补签用户
	 * @return 新任务
	 */
	ActTaskPo createTask(String taskId, String userId);
}
