/*
 * The shared node definition, used as is by plain nodes and extended by richer node types. It
 * keeps graph links in both directions plus form, buttons, gateway conditions, scripts,
 * per-process attribute sets and plugin contexts. Collection fields start empty, and their getters
 * return the live collections. Attribute sets are kept one per parent flow key: addNodeProperties
 * replaces any entry with the same key, and getLocalProperties finds the entry for LOCAL_KEY.
 * Plugin contexts are looked up by class, and the first match wins.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ScriptType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * 节点定义的基础实现（开始、结束、网关等节点直接使用）。
 */
@SuppressWarnings("rawtypes")
public class BaseNodeDefine implements IBpmNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 本地属性的父流程 key */
	public static final String LOCAL_KEY = "local_";

	private String nodeId;
	private String name;
	private NodeType type;
	/**
	 * The add methods skip a node that is already present by equals, while the setters replace the
	 * whole list without that check.
	 */
	private List<IBpmNodeDefine> incomeNodeList = new ArrayList<IBpmNodeDefine>();
	private List<IBpmNodeDefine> outgoingNodeList = new ArrayList<IBpmNodeDefine>();
	private IBpmNodeDefine parentBpmNodeDefine;
	private IBpmProcDefine bpmProcDefine;
	private IForm form;
	private List<Button> buttons = new ArrayList<Button>();
	/**
	 * A LinkedHashMap keeps insertion order, so iterating the conditions follows the order in
	 * which they were put.
	 */
	private Map<String, String> conditionMap = new LinkedHashMap<String, String>();
	private Map<String, String> conditionDisplayMap = new LinkedHashMap<String, String>();
	/**
	 * Keyed by script type, so addScript replaces any earlier script of the same type.
	 */
	private Map<ScriptType, String> scriptMap = new LinkedHashMap<ScriptType, String>();
	/**
	 * Holds at most one entry per parentDefKey as long as it is filled only through
	 * addNodeProperties.
	 */
	private List<NodeAttributes> nodePropertiesList = new ArrayList<NodeAttributes>();
	private List<IBpmPluginContext> bpmPluginContextList = new ArrayList<IBpmPluginContext>();
	private String bpmGatewayExecId;

	public BaseNodeDefine() {
	}

	public BaseNodeDefine(String nodeId, String name, NodeType type) {
		this.nodeId = nodeId;
		this.name = name;
		this.type = type;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public NodeType getType() {
		return type;
	}

	public void setType(NodeType type) {
		this.type = type;
	}

	@Override
	public List<IBpmNodeDefine> getIncomeNodeList() {
		return incomeNodeList;
	}

	public void setIncomeNodeList(List<IBpmNodeDefine> incomeNodeList) {
		this.incomeNodeList = incomeNodeList;
	}

	public void addIncomeNode(IBpmNodeDefine node) {
		// Uses the node's equals, so an incoming node is recorded only once however often it is
		// added.
		if (!incomeNodeList.contains(node)) {
			incomeNodeList.add(node);
		}
	}

	@Override
	public List<IBpmNodeDefine> getOutgoingNodeList() {
		return outgoingNodeList;
	}

	public void setOutgoingNodeList(List<IBpmNodeDefine> outgoingNodeList) {
		this.outgoingNodeList = outgoingNodeList;
	}

	public void addOutgoingNode(IBpmNodeDefine node) {
		if (!outgoingNodeList.contains(node)) {
			outgoingNodeList.add(node);
		}
	}

	@Override
	public IBpmNodeDefine getParentBpmNodeDefine() {
		return parentBpmNodeDefine;
	}

	public void setParentBpmNodeDefine(IBpmNodeDefine parentBpmNodeDefine) {
		this.parentBpmNodeDefine = parentBpmNodeDefine;
	}

	@Override
	public IBpmProcDefine getBpmProcDefine() {
		return bpmProcDefine;
	}

	public void setBpmProcDefine(IBpmProcDefine bpmProcDefine) {
		this.bpmProcDefine = bpmProcDefine;
	}

	@Override
	public IForm getForm() {
		return form;
	}

	public void setForm(IForm form) {
		this.form = form;
	}

	@Override
	public List<Button> getButtonList() {
		return buttons;
	}

	public void setButtons(List<Button> buttons) {
		this.buttons = buttons;
	}

	@Override
	public Map<String, String> getConditionMap() {
		return conditionMap;
	}

	public void setConditionMap(Map<String, String> conditionMap) {
		this.conditionMap = conditionMap;
	}

	@Override
	public Map<String, String> getConditionDisplayMap() {
		return conditionDisplayMap;
	}

	public void setConditionDisplayMap(Map<String, String> conditionDisplayMap) {
		this.conditionDisplayMap = conditionDisplayMap;
	}

	@Override
	public Map<ScriptType, String> getScriptMap() {
		return scriptMap;
	}

	public void setScriptMap(Map<ScriptType, String> scriptMap) {
		this.scriptMap = scriptMap;
	}

	public void addScript(ScriptType type, String script) {
		scriptMap.put(type, script);
	}

	@Override
	public List<NodeAttributes> getNodePropertiesList() {
		return nodePropertiesList;
	}

	public void setNodePropertiesList(List<NodeAttributes> nodePropertiesList) {
		this.nodePropertiesList = nodePropertiesList;
	}

	@Override
	public NodeAttributes getLocalProperties() {
		// The first lookup is an exact match on "local_".
		NodeAttributes local = getPropByParentProcDefineKey(LOCAL_KEY);
		if (local == null && !nodePropertiesList.isEmpty()) {
			// As a fallback, the first entry with a null or empty key is returned. Such an entry
			// can exist only if it was added through the live list or setNodePropertiesList,
			// because addNodeProperties rewrites blank keys.
			for (NodeAttributes attrs : nodePropertiesList) {
				if (attrs.getParentDefKey() == null || attrs.getParentDefKey().isEmpty()) {
					return attrs;
				}
			}
		}
		return local;
	}

	@Override
	public NodeAttributes getPropByParentProcDefineKey(String parentDefKey) {
		if (parentDefKey == null) {
			return null;
		}
		// The comparison is exact and case-sensitive, and the first match in list order is
		// returned.
		for (NodeAttributes attrs : nodePropertiesList) {
			if (parentDefKey.equals(attrs.getParentDefKey())) {
				return attrs;
			}
		}
		return null;
	}

	/**
	 * 加入节点属性；同一父流程 key 的属性被替换。未设 key 的属性视为本地属性。
	 */
	@Override
	public void addNodeProperties(NodeAttributes nodeAttributes) {
		if (nodeAttributes == null) {
			return;
		}
		// This changes the argument itself: a null or empty key is written back as local_ before
		// the lookup, so the caller's object then reports LOCAL_KEY.
		if (nodeAttributes.getParentDefKey() == null || nodeAttributes.getParentDefKey().isEmpty()) {
			nodeAttributes.setParentDefKey(LOCAL_KEY);
		}
		NodeAttributes old = getPropByParentProcDefineKey(nodeAttributes.getParentDefKey());
		if (old != null) {
			// Replacing removes the old entry and appends the new one at the end, so [local_, A]
			// plus a new local_ entry becomes [A, local_].
			nodePropertiesList.remove(old);
		}
		nodePropertiesList.add(nodeAttributes);
	}

	public List<IBpmPluginContext> getBpmPluginContextList() {
		return bpmPluginContextList;
	}

	public void setBpmPluginContextList(List<IBpmPluginContext> bpmPluginContextList) {
		this.bpmPluginContextList = bpmPluginContextList;
	}

	public void addBpmPluginContext(IBpmPluginContext context) {
		bpmPluginContextList.add(context);
	}

	@Override
	public <T> T getPluginContext(Class<T> clazz) {
		// The list can be null only after setBpmPluginContextList(null); a null class also gives
		// null.
		if (clazz == null || bpmPluginContextList == null) {
			return null;
		}
		for (IBpmPluginContext context : bpmPluginContextList) {
			// isInstance also matches subclasses and implementations, so asking for an interface
			// returns the first context in list order that implements it.
			if (clazz.isInstance(context)) {
				return clazz.cast(context);
			}
		}
		return null;
	}

	@Override
	public String getBpmGatewayExecId() {
		return bpmGatewayExecId;
	}

	@Override
	public void setBpmGatewayExecId(String bpmGatewayExecId) {
		this.bpmGatewayExecId = bpmGatewayExecId;
	}

	@Override
	public String toString() {
		// getClass gives the runtime type, so an AutoTaskDefine prints as AutoTaskDefine[id, type]
		// rather than under this class's name.
		return getClass().getSimpleName() + "[" + nodeId + ", " + type + "]";
	}
}
