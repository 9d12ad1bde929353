package com.lc.ibps.bpmn.api.nat.def;

import java.io.UnsupportedEncodingException;

/**
 * 引擎的流程定义服务。
 *
 */
public interface NatProDefineService {

	/**
	 * 发布流程定义。
	 *
	 * @param category 分类
	 * @param name 名称
	 * @param bpmnXml BPMN XML
	 * @return 引擎的发布ID
	 * @throws UnsupportedEncodingException 编码错误
	 */
	String deploy(String category, String name, String bpmnXml) throws UnsupportedEncodingException;

	/**
	 * 按发布ID取引擎的流程定义ID。
	 *
	 * @param deployId 发布ID
	 * @return 引擎的流程定义ID
	 */
	String getProcessDefinitionIdByDeployId(String deployId);

	/**
	 * 改写已发布的 BPMN XML（并让引擎重新解析）。
	 *
	 * @param deployId 发布ID
	 * @param bpmnXml BPMN XML
	 */
	void writeDefXml(String deployId, String bpmnXml);

	/**
	 * 设计器 XML 的转换器。
	 *
	 * @return DefTransform
	 */
	DefTransform getDefTransform();

}
