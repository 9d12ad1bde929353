package com.lc.ibps.bpmn.api.service;

import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

/**
 * 节点执行人服务：按节点的人员设置计算执行人。
 *
 */
public interface BpmIdentityService {

	/**
	 * 流程实例的变量（用于计算人员），至少含 startUser、curUser。
	 *
	 * @param instId 流程实例ID
	 * @return 变量（可修改）
	 */
	Map<String, Object> createVariableMap(String instId);

	/**
	 * 计算节点的执行人，发起人取变量 startUser。
	 *
	 * @param variables 变量（可为空）
	 * @param defId 流程定义ID
	 * @param instId 流程实例ID（可为空）
	 * @param nodeId 节点ID
	 * @param calcRules 是否按节点的人员规则计算
	 * @param useDefault 规则算不出人时是否用节点的默认设置
	 * @return 执行人
	 */
	List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> variables, String defId, String instId, String nodeId, boolean calcRules, boolean useDefault);

	/**
	 * 计算节点的执行人。
	 *
	 * @param variables 变量（可为空）
	 * @param startUser 发起人
	 * @param defId 流程定义ID
	 * @param instId 流程实例ID（可为空）
	 * @param nodeId 节点ID
	 * @param calcRules 是否按节点的人员规则计算
	 * @param useDefault 规则算不出人时是否用节点的默认设置
	 * @return 执行人
	 */
	List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> variables, String startUser, String defId, String instId, String nodeId, boolean calcRules, boolean useDefault);

	/**
	 * 已结束的流程实例中，节点的执行人（取历史）。
	 *
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID
	 * @return 执行人
	 */
	List<BpmIdentity> getHisByNode(String instId, String nodeId);

}
