/*
 * Read contract for one node of a process definition. It covers the node's identity and type, its
 * links to incoming and outgoing neighbours, the node that encloses it, and the definition that
 * owns it. It also exposes the form, buttons, outgoing conditions, scripts, plugin contexts and
 * attribute sets attached to the node. Only two methods change state: addNodeProperties, and the
 * setter for the gateway execution ID. That ID is filled in at runtime rather than being part of
 * the static definition.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ScriptType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.IForm;

/**
 * 流程节点定义。
 */
public interface IBpmNodeDefine extends Serializable {

	/** 节点（BPMN 元素）ID */
	String getNodeId();

	String getName();

	NodeType getType();

	/** 流入节点 */
	List<IBpmNodeDefine> getIncomeNodeList();

	/** 流出节点 */
	List<IBpmNodeDefine> getOutgoingNodeList();

	/** 内嵌子流程内的节点返回子流程节点，否则为null */
	IBpmNodeDefine getParentBpmNodeDefine();

	/** 节点所属的流程定义 */
	@SuppressWarnings("rawtypes")
	IBpmProcDefine getBpmProcDefine();

	/** 节点表单 */
	IForm getForm();

	List<Button> getButtonList();

	/** 流出条件，键为目标节点ID */
	Map<String, String> getConditionMap();

	/** 流出条件的显示文本，键为目标节点ID */
	Map<String, String> getConditionDisplayMap();

	/** 节点脚本 */
	Map<ScriptType, String> getScriptMap();

	/** 所有节点属性（本地及各父流程的） */
	List<NodeAttributes> getNodePropertiesList();

	/** 本地节点属性（parentDefKey 为 local_） */
	NodeAttributes getLocalProperties();

	/** 作为外部子流程时，父流程 key 对应的节点属性，没有返回null */
	NodeAttributes getPropByParentProcDefineKey(String parentDefKey);

	void addNodeProperties(NodeAttributes nodeAttributes);

	/** 按插件上下文类型取节点上的插件上下文，没有返回null */
	<T> T getPluginContext(Class<T> clazz);

	/** 网关节点在 BPM_EXEC 中的执行ID（运行时填写） */
	String getBpmGatewayExecId();

	void setBpmGatewayExecId(String bpmGatewayExecId);
}
