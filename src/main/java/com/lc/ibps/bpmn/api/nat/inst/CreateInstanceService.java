package com.lc.ibps.bpmn.api.nat.inst;

/**
 * 流程实例创建回调：引擎创建实例后（首个任务创建前）写入流程实例记录。
 * <p>作为流程变量 processInstanceFunction 传给引擎，实现须可序列化。
 *
 */
public interface CreateInstanceService {

	/**
	 * 创建流程实例记录。
	 *
	 * @param bpmnInstId 引擎的流程实例ID
	 */
	void create(String bpmnInstId);

}
