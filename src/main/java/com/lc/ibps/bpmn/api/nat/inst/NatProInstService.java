package com.lc.ibps.bpmn.api.nat.inst;

import java.util.Map;

/**
 * 引擎的流程实例服务（ID 均为引擎的ID）。
 *
 */
public interface NatProInstService {

	/**
	 * 启动流程实例。
	 *
	 * @param bpmnDefId 引擎的流程定义ID
	 * @param businessKey 业务主键
	 * @param variables 流程变量
	 * @param startUser 发起人
	 * @return 引擎的流程实例ID
	 */
	String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUser);

	/**
	 * 启动流程实例，并从开始节点跳到指定节点。
	 *
	 * @param bpmnDefId 引擎的流程定义ID
	 * @param businessKey 业务主键
	 * @param variables 流程变量
	 * @param startUser 发起人
	 * @param destinations 目标节点ID
	 * @return 引擎的流程实例ID
	 */
	String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUser, String[] destinations);

	/**
	 * 挂起流程实例。
	 *
	 * @param bpmnInstId 引擎的流程实例ID
	 */
	void suspendProcInstById(String bpmnInstId);

	/**
	 * 激活（恢复）流程实例。
	 *
	 * @param bpmnInstId 引擎的流程实例ID
	 */
	void activateProcInstById(String bpmnInstId);

	/**
	 * 结束（删除）引擎的流程实例；不存在或引擎正在结束它时不做处理。
	 *
	 * @param bpmnInstId 引擎的流程实例ID
	 */
	void endProcInst(String bpmnInstId);

	/**
	 * 取变量。
	 *
	 * @param executionId 执行ID
	 * @param name 变量名
	 * @return 值
	 */
	Object getVariable(String executionId, String name);

	/**
	 * 取所有变量。
	 *
	 * @param executionId 执行ID
	 * @return 变量
	 */
	Map<String, Object> getVariables(String executionId);

	/**
	 * 设置变量。
	 *
	 * @param executionId 执行ID
	 * @param name 变量名
	 * @param value 值
	 */
	void setVariable(String executionId, String name, Object value);

	/**
	 * 设置本地变量。
	 *
	 * @param executionId 执行ID
	 * @param name 变量名
	 * @param value 值
	 */
	void setVariableLocal(String executionId, String name, Object value);

}
