package com.lc.ibps.bpmn.api.define;

import java.util.List;

import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * 流程定义读取器：把发布的 BPMN 解析为节点模型，按流程定义ID（BPM_DEFINE 的ID）缓存。
 *
 */
public interface IBpmDefineReader {

	/**
	 * 取流程定义模型（带节点）。
	 *
	 * @param defId 流程定义ID
	 * @return 流程定义模型，定义不存在时为空
	 */
	<T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId);

	/**
	 * 取流程定义中的节点（含内嵌子流程中的节点）。
	 *
	 * @param defId 流程定义ID
	 * @param nodeId 节点ID
	 * @return 节点，不存在时为空
	 */
	IBpmNodeDefine getNode(String defId, String nodeId);

	/**
	 * 取流程的开始节点。
	 *
	 * @param defId 流程定义ID
	 * @return 开始节点，不存在时为空
	 */
	IBpmNodeDefine getStartEvent(String defId);

	/**
	 * 清除流程定义的缓存（定义的 XML 变更后）。
	 *
	 * @param defId 流程定义ID
	 */
	void cleanCache(String defId);

	/**
	 * 把 BPMN XML 解析为节点列表（不缓存）。
	 *
	 * @param bpmnXml BPMN XML
	 * @return 节点列表
	 */
	List<IBpmNodeDefine> findBpmNodeDefineListByXml(String bpmnXml);

}
