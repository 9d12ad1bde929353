package com.lc.ibps.bpmn.api.service;

import java.util.Map;

/**
 * 流程定义的分支条件服务。
 *
 */
public interface BpmDefConditionService {

	/**
	 * 把节点出口连线的条件写入 BPMN XML。
	 *
	 * @param bpmnXml BPMN XML
	 * @param nodeId 节点ID
	 * @param para 目标节点ID 到条件的映射
	 * @return 新的 BPMN XML
	 * @throws Exception 解析失败
	 */
	String saveConditionByXml(String bpmnXml, String nodeId, Map<String, Object> para) throws Exception;

}
