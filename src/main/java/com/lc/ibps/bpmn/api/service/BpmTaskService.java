package com.lc.ibps.bpmn.api.service;

import java.util.List;
import java.util.Map;

/**
 * 任务查询服务。
 *
 */
public interface BpmTaskService {

	/**
	 * 任务的执行人（候选人）。
	 *
	 * @param taskId 任务ID
	 * @return 每项：用户为 type="user"、id=用户ID；组织、岗位、角色等为 type="party"、partyType=类型、id=ID
	 */
	List<Map<String, String>> getUserByTask(String taskId);

}
