package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.define.IBpmDefine;

/**
 * 流程定义服务。
 *
 */
public interface BpmDefineService {

	/**
	 * 按流程定义ID取流程定义。
	 *
	 * @param defId 流程定义ID
	 * @return 流程定义，不存在时为空
	 */
	IBpmDefine getBpmDefinitionByDefId(String defId);

	/**
	 * 按流程定义key取主版本的流程定义。
	 *
	 * @param defKey 流程定义key
	 * @param withXml 是否带出设计 XML 和 BPMN XML
	 * @return 流程定义，不存在时为空
	 */
	IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean withXml);

}
