/*
 * Builds the platform's process definition model from stored BPMN XML and caches it per definition
 * id. getBpmProcDefine checks the cache, load fetches the XML record, and parse picks the process
 * element and reads its extension block. parseFlowElements then creates one node per known element
 * and links the nodes through sequence flows. It recurses into embedded sub-processes with a child
 * definition. Most settings are accepted in both JSON text and attribute or element form, and the
 * forms are merged. Entries never expire; cleanCache drops one so the next read parses again.
 */
package com.lc.ibps.bpmn.activiti.define;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.activiti.identity.UserAssignRuleJsonParser;
import com.lc.ibps.bpmn.api.constant.DecideType;
import com.lc.ibps.bpmn.api.constant.EventType;
import com.lc.ibps.bpmn.api.constant.FollowMode;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.PrivilegeMode;
import com.lc.ibps.bpmn.api.constant.ScriptType;
import com.lc.ibps.bpmn.api.constant.VoteType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.DefaultBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.AutoTaskDefine;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.DefaultJumpRule;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.PrivilegeItem;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.api.model.node.ScriptNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignRule;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.model.node.UserTaskNodeDefine;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.model.form.DefaultExtForm;
import com.lc.ibps.bpmn.model.form.DefaultForm;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleParser;
import com.lc.ibps.bpmn.plugin.execution.message.context.MessagePluginContext;
import com.lc.ibps.bpmn.plugin.execution.message.def.MessagePluginDefine;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;
import com.lc.ibps.bpmn.plugin.execution.procnotify.def.ProcNotifyPluginDefine;
import com.lc.ibps.bpmn.plugin.execution.services.context.ServicePluginContext;
import com.lc.ibps.bpmn.plugin.execution.services.def.ServicePluginDefine;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyItem;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyVo;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;

/**
 * 流程定义读取器：把发布的 BPMN（BpmDefineXmlPo.bpmnXml，未发布时取设计 XML）解析为节点模型，按流程定义ID缓存。
 * <p>
 * 元素按本地名匹配（不管命名空间前缀）。流程与节点的 extensionElements 中读取：
 * <ul>
 * <li>流程：boDefine@key|code,name,version,saveMode、globalForm、instForm、attributes/attribute@name,value、
 * plugins/procNotify、variables/variable、formOpinions/formOpinion；</li>
 * <li>节点：attributes[@parentDefKey]/attribute@name,value、form、button（或 buttons/button，子元素 beforeScript、afterScript）、
 * script@type（或 startScript/endScript/createScript/completeScript）、plugins/userAssign（人员规则 JSON）、plugins/procNotify、
 * plugins/service、plugins/message、signRule（JSON）与 privileges（JSON {模式: 人员规则}）或 signSetting/privilege@mode、
 * jumpRules（JSON [{name, targetNode, condition}]）或 jumpRules/jumpRule@name,targetNode,condition；</li>
 * <li>连线：conditionExpression 为条件，按目标节点ID放入源节点的条件表。</li>
 * </ul>
 */
@Service
public class DefaultBpmDefineReader implements IBpmDefineReader {

	private static final Logger logger = LoggerFactory.getLogger(DefaultBpmDefineReader.class);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Keyed by the id the caller passed. Two threads missing at once may both parse, and the later
	 * put replaces the earlier result.
	 */
	private final Map<String, IBpmProcDefine<BpmProcExtendDefine>> cache = new ConcurrentHashMap<String, IBpmProcDefine<BpmProcExtendDefine>>();

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId) {
		// Blank ids return null without touching the cache or repository.
		if (defId == null || defId.trim().isEmpty()) {
			return null;
		}
		IBpmProcDefine<BpmProcExtendDefine> define = cache.get(defId);
		if (define == null) {
			define = load(defId);
			if (define != null) {
				cache.put(defId, define);
			} else if (defId.indexOf(':') > 0) { // BPMN 定义ID（审批记录的 PROC_DEF_ID_）
				String id = AppUtil.getBean(BpmDefineRepository.class).getDefIdByBpmnDefId(defId);
				return id == null ? null : getBpmProcDefine(id);
			}
		}
		// Double cast through the wildcard; every cached model carries BpmProcExtendDefine, and
		// the caller chooses T.
		return (IBpmProcDefine<T>) (IBpmProcDefine<?>) define;
	}

	@Override
	public IBpmNodeDefine getNode(String defId, String nodeId) {
		IBpmProcDefine<BpmProcExtendDefine> define = getBpmProcDefine(defId);
		if (define == null || nodeId == null) {
			return null;
		}
		// Models cached here always come from parse, which builds DefaultBpmProcDefine.
		return ((DefaultBpmProcDefine<BpmProcExtendDefine>) define).getNode(nodeId);
	}

	@Override
	public IBpmNodeDefine getStartEvent(String defId) {
		IBpmProcDefine<BpmProcExtendDefine> define = getBpmProcDefine(defId);
		return define == null ? null : define.getStartEvent();
	}

	@Override
	public void cleanCache(String defId) {
		if (defId != null) {
			cache.remove(defId);
		}
	}

	@Override
	public List<IBpmNodeDefine> findBpmNodeDefineListByXml(String bpmnXml) {
		// Passing no defId makes the process id the definition id; the result is not cached, and
		// unparseable XML yields an empty list.
		DefaultBpmProcDefine<BpmProcExtendDefine> define = parse(null, bpmnXml);
		return define == null ? new ArrayList<IBpmNodeDefine>() : define.getBpmNodeDefineList();
	}

	private IBpmProcDefine<BpmProcExtendDefine> load(String defId) {
		// The repository bean is looked up on each load; without it the definition is treated as
		// missing.
		BpmDefineXmlRepository repository = AppUtil.getBean(BpmDefineXmlRepository.class);
		if (repository == null) {
			return null;
		}
		BpmDefineXmlPo po = repository.get(defId);
		if (po == null) {
			return null;
		}
		// Published XML is preferred; design XML is used when it is blank, which includes the
		// literal strings "null" and "undefined" (see isBlank).
		String xml = po.getBpmnXml();
		if (isBlank(xml)) {
			xml = po.getDefXml();
		}
		if (isBlank(xml)) {
			return null;
		}
		return parse(defId, xml);
	}

	/**
	 * 解析 BPMN XML，defId 为空时以流程 KEY 作为定义ID
	 */
	public DefaultBpmProcDefine<BpmProcExtendDefine> parse(String defId, String xml) {
		if (isBlank(xml)) {
			return null;
		}
		Document doc;
		try {
			// Parse errors are logged and swallowed, so the caller gets null just as for a missing
			// record.
			doc = DocumentHelper.parseText(xml.trim());
		} catch (DocumentException e) {
			logger.error("parse bpmn xml of {} failed: {}", defId, e.getMessage());
			return null;
		}
		Element processEl = findProcess(doc.getRootElement());
		if (processEl == null) {
			return null;
		}
		DefaultBpmProcDefine<BpmProcExtendDefine> define = new DefaultBpmProcDefine<BpmProcExtendDefine>();
		String key = processEl.attributeValue("id");
		define.setProcDefineId(isBlank(defId) ? key : defId);
		define.setProcDefineKey(key);
		define.setProcDefineName(processEl.attributeValue("name"));
		// The process extension is read before the flow elements.
		define.setBpmProcExtendDefine(parseProcExtend(child(processEl, "extensionElements")));
		parseFlowElements(processEl, define, null);
		return define;
	}

	private static Element findProcess(Element root) {
		// The root itself may be the process; otherwise only direct children are searched. The
		// first process not marked isExecutable="false" wins, with the first process seen as a
		// fallback. For example, A marked false followed by B gives B, while only A gives A.
		if ("process".equals(root.getName())) {
			return root;
		}
		Element first = null;
		for (Element el : root.elements()) {
			if ("process".equals(el.getName())) {
				if (!"false".equalsIgnoreCase(el.attributeValue("isExecutable"))) {
					return el;
				}
				if (first == null) {
					first = el;
				}
			}
		}
		return first;
	}

	// ------------------------------------------------------------------ 节点

	@SuppressWarnings({ "rawtypes" })
	private void parseFlowElements(Element container, DefaultBpmProcDefine define, IBpmNodeDefine parentNode) {
		// Nodes are created in a first pass, so a flow can refer to a node declared after it. The
		// map is per container, so flows only link nodes of the same container; sub-process
		// contents are linked in the recursive call.
		Map<String, BaseNodeDefine> nodes = new LinkedHashMap<String, BaseNodeDefine>();
		for (Element el : container.elements()) {
			BaseNodeDefine node = createNode(el, define);
			if (node == null) {
				continue;
			}
			node.setBpmProcDefine(define);
			node.setParentBpmNodeDefine(parentNode);
			// Each node is registered in the definition passed in; sub-process contents go into
			// the child definition.
			define.addBpmNodeDefine(node);
			nodes.put(node.getNodeId(), node);
		}
		for (Element el : container.elements()) {
			if (!"sequenceFlow".equals(el.getName())) {
				continue;
			}
			BaseNodeDefine source = nodes.get(el.attributeValue("sourceRef"));
			BaseNodeDefine target = nodes.get(el.attributeValue("targetRef"));
			// Flows to or from elements createNode skipped, or from another container, are
			// dropped.
			if (source == null || target == null) {
				continue;
			}
			source.addOutgoingNode(target);
			target.addIncomeNode(source);
			Element conditionEl = child(el, "conditionExpression");
			String condition = conditionEl == null ? null : conditionEl.getTextTrim();
			if (!isBlank(condition)) {
				// Conditions are keyed by target id, so a second flow between the same two nodes
				// overwrites the first flow's condition and name.
				source.getConditionMap().put(target.getNodeId(), condition);
			}
			String display = el.attributeValue("name");
			if (!isBlank(display)) {
				source.getConditionDisplayMap().put(target.getNodeId(), display);
			}
		}
		// 没有本地属性的节点给默认属性
		for (BaseNodeDefine node : nodes.values()) {
			// Nodes without an attributes element get a fresh default attribute set added.
			if (node.getLocalProperties() == null) {
				node.addNodeProperties(new NodeAttributes());
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private BaseNodeDefine createNode(Element el, DefaultBpmProcDefine define) {
		String id = el.attributeValue("id");
		String name = el.attributeValue("name");
		// Elements without an id are skipped; elements whose name has no case below, such as
		// sequenceFlow, return null from the default case.
		if (isBlank(id)) {
			return null;
		}
		Element ext = child(el, "extensionElements");
		Element mi = child(el, "multiInstanceLoopCharacteristics");
		BaseNodeDefine node;
		switch (el.getName()) {
		case "startEvent":
			node = new BaseNodeDefine(id, name, NodeType.START);
			break;
		case "endEvent":
			node = new BaseNodeDefine(id, name, NodeType.END);
			break;
		case "exclusiveGateway":
			node = new BaseNodeDefine(id, name, NodeType.EXCLUSIVEGATEWAY);
			break;
		case "inclusiveGateway":
			node = new BaseNodeDefine(id, name, NodeType.INCLUSIVEGATEWAY);
			break;
		case "parallelGateway":
			node = new BaseNodeDefine(id, name, NodeType.PARALLELGATEWAY);
			break;
		case "userTask":
		case "task":
			// A multi-instance user task becomes a sign node; a missing or non-"true" isSequential
			// means parallel.
			if (mi != null) {
				SignNodeDefine sign = new SignNodeDefine(id, name);
				sign.setParallel(!"true".equalsIgnoreCase(mi.attributeValue("isSequential")));
				parseSignSetting(sign, ext);
				node = sign;
			} else {
				node = new UserTaskNodeDefine(id, name);
			}
			((UserTaskNodeDefine) node).setJumpRuleList(parseJumpRules(ext));
			break;
		case "serviceTask":
		case "sendTask":
		case "receiveTask":
			AutoTaskDefine auto = new AutoTaskDefine();
			auto.setNodeId(id);
			auto.setName(name);
			// Chooses between the three automatic task types by element name.
			auto.setType("serviceTask".equals(el.getName()) ? NodeType.SERVICETASK
					: ("sendTask".equals(el.getName()) ? NodeType.SENDTASK : NodeType.RECEIVETASK));
			node = auto;
			break;
		case "scriptTask":
			ScriptNodeDefine script = new ScriptNodeDefine();
			script.setNodeId(id);
			script.setName(name);
			Element scriptEl = child(el, "script");
			// Script text is kept untrimmed.
			script.setScript(scriptEl == null ? null : scriptEl.getText());
			node = script;
			break;
		case "subProcess":
			SubProcNodeDefine sub = new SubProcNodeDefine();
			sub.setNodeId(id);
			sub.setName(name);
			sub.setSupportMuliInstance(mi != null);
			sub.setParallel(mi != null && !"true".equalsIgnoreCase(mi.attributeValue("isSequential")));
			// The embedded sub-process gets its own definition, with its id as both id and key.
			// The same extension element is read as a process extension here and as node extension
			// below. Its contents are parsed recursively with this node as parent.
			DefaultBpmProcDefine<IBpmProcExtendDefine> child = new DefaultBpmProcDefine<IBpmProcExtendDefine>();
			child.setProcDefineId(id);
			child.setProcDefineKey(id);
			child.setProcDefineName(name);
			child.setParentBpmProcDefine(define);
			child.setBpmProcExtendDefine(parseProcExtend(ext));
			sub.setBpmChildProcDefine(child);
			parseFlowElements(el, child, sub);
			node = sub;
			break;
		case "callActivity":
			CallActivityNodeDefine call = new CallActivityNodeDefine();
			call.setNodeId(id);
			call.setName(name);
			call.setFlowKey(originalFlowKey(el.attributeValue("calledElement"), id));
			call.setSupportMuliInstance(mi != null);
			call.setParallel(mi != null && !"true".equalsIgnoreCase(mi.attributeValue("isSequential")));
			node = call;
			break;
		default:
			return null;
		}
		// Node extensions are read for every created type, including sub-processes and call
		// activities.
		parseNodeExtension(node, ext);
		return node;
	}

	/**
	 * 发布时调用活动的 calledElement 改成了 &lt;defKey&gt;_&lt;nodeId&gt;_&lt;子流程KEY&gt;，这里还原子流程KEY
	 */
	private static String originalFlowKey(String calledElement, String nodeId) {
		if (calledElement == null) {
			return null;
		}
		// Takes the text after the last occurrence of "_nodeId_". For example, "main_call1_leave"
		// with node "call1" finds "_call1_" at index 4 and returns "leave"; without the marker the
		// value is returned as is.
		String marker = "_" + nodeId + "_";
		int idx = calledElement.lastIndexOf(marker);
		if (idx >= 0) {
			return calledElement.substring(idx + marker.length());
		}
		return calledElement;
	}

	private void parseNodeExtension(BaseNodeDefine node, Element ext) {
		if (ext == null) {
			return;
		}
		// 属性
		for (Element attrsEl : children(ext, "attributes")) {
			NodeAttributes attrs = new NodeAttributes();
			// Only names matching writable properties are set; others are ignored by fillBean.
			fillBean(attrs, readAttributes(attrsEl));
			String parentDefKey = attrsEl.attributeValue("parentDefKey");
			if (!isBlank(parentDefKey)) {
				attrs.setParentDefKey(parentDefKey);
			}
			node.addNodeProperties(attrs);
		}
		// 表单
		Element formEl = child(ext, "form");
		if (formEl != null) {
			node.setForm(parseForm(formEl, new DefaultExtForm()));
		}
		// 按钮
		List<Button> buttons = parseButtons(ext);
		// Nodes with buttons are marked as button-initialised, creating a local attribute set when
		// the node has none yet.
		if (!buttons.isEmpty()) {
			node.setButtons(buttons);
			NodeAttributes local = node.getLocalProperties();
			if (local == null) {
				local = new NodeAttributes();
				node.addNodeProperties(local);
			}
			local.setButtonInitialized(true);
		}
		// 事件脚本
		parseScripts(node, ext);
		// 插件
		Element plugins = child(ext, "plugins");
		if (plugins != null) {
			parsePlugins(node, plugins);
		}
	}

	private void parsePlugins(BaseNodeDefine node, Element plugins) {
		// Only the first element of each plugin name is read.
		Element userAssign = child(plugins, "userAssign");
		if (userAssign != null) {
			node.addBpmPluginContext(parseUserAssign(userAssign));
		}
		Element procNotify = child(plugins, "procNotify");
		if (procNotify != null) {
			node.addBpmPluginContext(parseProcNotify(procNotify));
		}
		Element service = child(plugins, "service");
		if (service != null) {
			// The service key comes from the first non-null of four JSON names; the settings list
			// keeps only object entries.
			String json = text(service);
			ServicePluginDefine define = new ServicePluginDefine();
			Map<String, Object> map = toMap(json);
			if (map != null) {
				define.setServiceKey(firstString(map, "serviceKey", "key", "service", "alias"));
				List<Map<String, Object>> settings = toMapList(map.get("settings"));
				if (settings != null) {
					define.setSettings(settings);
				}
			}
			ServicePluginContext context = new ServicePluginContext(define, json);
			// Automatic task nodes hold this context in their dedicated slot; other node types
			// append it to their plugin list.
			setAutoTaskContext(node, context);
		}
		Element message = child(plugins, "message");
		if (message != null) {
			String json = text(message);
			MessagePluginDefine define = new MessagePluginDefine();
			Map<String, Object> map = toMap(json);
			if (map != null) {
				// A list of message types is joined with commas, e.g. ["mail","sms"] becomes
				// "mail,sms".
				define.setMessageTypes(joinString(first(map, "messageTypes", "msgTypes", "msgType", "notifyType")));
				define.setSubject(firstString(map, "subject", "title"));
				define.setPlainText(firstString(map, "plainText", "content", "text"));
				define.setHtml(firstString(map, "html"));
				Object users = first(map, "userAssignRules", "userRules", "users", "rules");
				if (users != null) {
					UserAssignRuleJsonParser.parseObject(users, define.getUserAssignRules());
				}
			}
			// Rules from userRule child elements are appended after the JSON rules.
			define.getUserAssignRules().addAll(parseUserRuleElements(message));
			// Message types from an attribute apply only when the JSON gave none.
			copyAttr(message, "messageTypes", define);
			MessagePluginContext context = new MessagePluginContext(define, json);
			setAutoTaskContext(node, context);
		}
	}

	private static void copyAttr(Element el, String attr, MessagePluginDefine define) {
		String v = el.attributeValue(attr);
		if (isBlank(v)) {
			v = el.attributeValue("msgTypes");
		}
		if (!isBlank(v) && isBlank(define.getMessageTypes())) {
			define.setMessageTypes(v);
		}
	}

	/**
	 * The instanceof test decides where the context is stored, as described at the call above.
	 */
	private static void setAutoTaskContext(BaseNodeDefine node, IBpmPluginContext context) {
		if (node instanceof AutoTaskDefine) {
			((AutoTaskDefine) node).setAutoTaskBpmPluginContext(context);
		} else {
			node.addBpmPluginContext(context);
		}
	}

	private UserAssignPluginContext parseUserAssign(Element userAssign) {
		String json = text(userAssign);
		// JSON rules come first, element rules after; if the JSON text was blank, it is
		// regenerated from the combined rules so the context carries JSON either way.
		List<UserAssignRule> rules = UserAssignRuleJsonParser.parse(json);
		List<UserAssignRule> elementRules = parseUserRuleElements(userAssign);
		if (!elementRules.isEmpty()) {
			rules.addAll(elementRules);
			if (isBlank(json)) {
				json = UserAssignRuleParser.toJson(rules);
			}
		}
		UserAssignPluginContext context = new UserAssignPluginContext(null, json);
		context.setRuleList(rules);
		return context;
	}

	/**
	 * userRule 子元素：文本为规则 JSON，或以属性给出一个人员计算项
	 */
	private List<UserAssignRule> parseUserRuleElements(Element el) {
		List<UserAssignRule> rules = new ArrayList<UserAssignRule>();
		// A userRule with non-blank text is parsed as JSON. Otherwise its attributes form the rule
		// and each child element becomes one calc entry. For example, a rule element with name="A"
		// and child user text "u1,u2" gives {name: "A", calcs: [{ids: "u1,u2", pluginType:
		// "user"}]}.
		for (Element ruleEl : children(el, "userRule")) {
			String json = text(ruleEl);
			if (!isBlank(json)) {
				rules.addAll(UserAssignRuleJsonParser.parse(json));
			} else {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (Attribute attr : ruleEl.attributes()) {
					map.put(attr.getName(), attr.getValue());
				}
				for (Element calcEl : ruleEl.elements()) {
					Map<String, Object> calc = new LinkedHashMap<String, Object>();
					for (Attribute attr : calcEl.attributes()) {
						calc.put(attr.getName(), attr.getValue());
					}
					// An explicit ids attribute wins over the element text.
					if (!isBlank(calcEl.getTextTrim()) && !calc.containsKey("ids")) {
						calc.put("ids", calcEl.getTextTrim());
					}
					// The child element's name is the plugin type unless an attribute sets it.
					if (!calc.containsKey("pluginType")) {
						calc.put("pluginType", calcEl.getName());
					}
					@SuppressWarnings("unchecked")
					List<Object> calcs = (List<Object>) map.get("calcs");
					if (calcs == null) {
						calcs = new ArrayList<Object>();
						map.put("calcs", calcs);
					}
					calcs.add(calc);
				}
				UserAssignRuleJsonParser.parseObject(map, rules);
			}
		}
		return rules;
	}

	/**
	 * 通知插件：JSON 文本（[{eventType, msgTypes, userRules}]），或元素 onEnd/notify@msgTypes/userRule
	 */
	private ProcNotifyPluginContext parseProcNotify(Element procNotify) {
		String json = text(procNotify);
		ProcNotifyPluginDefine define = new ProcNotifyPluginDefine();
		// The JSON may be an array of items or one object, which is wrapped as a single item; any
		// other value is ignored.
		Object data = toObject(json);
		List<Map<String, Object>> items = toMapList(data);
		if (items == null && data instanceof Map) {
			items = new ArrayList<Map<String, Object>>();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data;
			items.add(map);
		}
		if (items != null) {
			for (Map<String, Object> item : items) {
				NotifyItem notifyItem = new NotifyItem();
				notifyItem.setMessageTypes(joinString(first(item, "msgTypes", "messageTypes", "msgType", "notifyType", "notifyTypes")));
				Object users = first(item, "userRules", "userAssignRules", "users", "rules");
				if (users != null) {
					UserAssignRuleJsonParser.parseObject(users, notifyItem.getUserAssignRules());
				}
				// The event comes from eventType, event or type; a missing event means the end
				// event.
				addNotifyItem(define, eventType(firstString(item, "eventType", "event", "type")), notifyItem);
			}
		}
		// Element form is read as well. A direct notify child counts as an end-event notice, and
		// any other child is an event holding notify children. For example, onStart maps to the
		// start event and onEnd to the end event.
		for (Element eventEl : procNotify.elements()) {
			if ("notify".equals(eventEl.getName())) {
				addNotifyItem(define, EventType.END_EVENT, parseNotifyElement(eventEl));
				continue;
			}
			EventType eventType = eventType(eventEl.getName());
			for (Element notifyEl : children(eventEl, "notify")) {
				addNotifyItem(define, eventType, parseNotifyElement(notifyEl));
			}
		}
		return new ProcNotifyPluginContext(define, json);
	}

	private NotifyItem parseNotifyElement(Element notifyEl) {
		NotifyItem item = new NotifyItem();
		String types = notifyEl.attributeValue("msgTypes");
		if (isBlank(types)) {
			types = notifyEl.attributeValue("messageTypes");
		}
		if (isBlank(types)) {
			types = notifyEl.attributeValue("notifyType");
		}
		item.setMessageTypes(types);
		item.getUserAssignRules().addAll(parseUserRuleElements(notifyEl));
		return item;
	}

	private static void addNotifyItem(ProcNotifyPluginDefine define, EventType eventType, NotifyItem item) {
		// Items are grouped by event type, with one holder per type created on first use.
		NotifyVo vo = define.getNotifyVoMap().get(eventType);
		if (vo == null) {
			vo = new NotifyVo(eventType);
			define.addNotifyVo(eventType, vo);
		}
		vo.addNotifyItem(item);
	}

	private static EventType eventType(String name) {
		// A blank name means the end event.
		if (isBlank(name)) {
			return EventType.END_EVENT;
		}
		// Exact keys are tried first; then the lower-cased name is searched for "start", "create"
		// and "complete" in that order. For example, "taskCreate" gives the create event and a
		// name containing both "start" and "complete" gives start.
		EventType type = EventType.fromKey(name);
		if (type != null) {
			return type;
		}
		String n = name.toLowerCase();
		if (n.contains("start")) {
			return EventType.START_EVENT;
		}
		if (n.contains("create")) {
			return EventType.TASK_CREATE_EVENT;
		}
		if (n.contains("complete")) {
			return EventType.TASK_COMPLETE_EVENT;
		}
		return EventType.END_EVENT;
	}

	private List<Button> parseButtons(Element ext) {
		// Direct button children come first, then those inside buttons wrappers, keeping document
		// order.
		List<Element> els = new ArrayList<Element>(children(ext, "button"));
		for (Element buttonsEl : children(ext, "buttons")) {
			els.addAll(children(buttonsEl, "button"));
		}
		List<Button> buttons = new ArrayList<Button>();
		for (Element el : els) {
			Button button = new Button();
			button.setName(el.attributeValue("name"));
			button.setAlias(el.attributeValue("alias"));
			button.setAliasName(el.attributeValue("aliasName"));
			String code = el.attributeValue("code");
			// The code falls back to the alias.
			button.setCode(isBlank(code) ? button.getAlias() : code);
			// Optional attributes are set only when present, leaving Button's own values
			// otherwise; promptMessage is always set, so it is null when absent.
			if (el.attributeValue("supportScript") != null) {
				button.setSupportScript(toBoolean(el.attributeValue("supportScript")));
			}
			if (el.attributeValue("customPrompt") != null) {
				button.setCustomPrompt(el.attributeValue("customPrompt"));
			}
			button.setPromptMessage(el.attributeValue("promptMessage"));
			if (el.attributeValue("formValidate") != null) {
				button.setFormValidate(el.attributeValue("formValidate"));
			}
			if (el.attributeValue("approveMode") != null) {
				button.setApproveMode(el.attributeValue("approveMode"));
			}
			if (el.attributeValue("enableOperationTimes") != null) {
				button.setEnableOperationTimes(el.attributeValue("enableOperationTimes"));
			}
			// A non-numeric operationTimes is ignored.
			Integer times = toInteger(el.attributeValue("operationTimes"));
			if (times != null) {
				button.setOperationTimes(times);
			}
			if (el.attributeValue("opinionRequired") != null) {
				button.setOpinionRequired(el.attributeValue("opinionRequired"));
			}
			Element before = child(el, "beforeScript");
			if (before != null) {
				button.setBeforeScript(before.getText());
			}
			Element after = child(el, "afterScript");
			if (after != null) {
				button.setAfterScript(after.getText());
			}
			buttons.add(button);
		}
		return buttons;
	}

	private void parseScripts(BaseNodeDefine node, Element ext) {
		// Collects direct script children and every child of scripts wrappers.
		List<Element> els = new ArrayList<Element>(children(ext, "script"));
		for (Element scriptsEl : children(ext, "scripts")) {
			els.addAll(scriptsEl.elements());
		}
		for (Element el : els) {
			// The type is taken from scriptType, type or name, then from the element name minus
			// "Script"; for example, endScript gives "end". Unknown types or blank text are
			// skipped.
			String type = el.attributeValue("scriptType");
			if (isBlank(type)) {
				type = el.attributeValue("type");
			}
			if (isBlank(type)) {
				type = el.attributeValue("name");
			}
			if (isBlank(type) && el.getName().endsWith("Script")) {
				type = el.getName().substring(0, el.getName().length() - "Script".length());
			}
			ScriptType scriptType = ScriptType.fromKey(type);
			if (scriptType != null && !isBlank(el.getText())) {
				node.addScript(scriptType, el.getText());
			}
		}
		// Direct children named after a script type plus "Script" are read here; they are not in
		// the list above, which only holds direct script elements and wrapper children.
		for (ScriptType scriptType : ScriptType.values()) {
			Element el = child(ext, scriptType.getKey() + "Script");
			if (el != null && !isBlank(el.getText())) {
				node.addScript(scriptType, el.getText());
			}
		}
	}

	private List<DefaultJumpRule> parseJumpRules(Element ext) {
		List<DefaultJumpRule> rules = new ArrayList<DefaultJumpRule>();
		if (ext == null) {
			return rules;
		}
		// Rules from JSON text inside jumpRules are added first, while the loop runs; element
		// rules, direct or wrapped, follow.
		List<Element> els = new ArrayList<Element>(children(ext, "jumpRule"));
		for (Element rulesEl : children(ext, "jumpRules")) {
			els.addAll(children(rulesEl, "jumpRule"));
			List<Map<String, Object>> list = toMapList(toObject(text(rulesEl)));
			if (list != null) {
				for (Map<String, Object> map : list) {
					rules.add(new DefaultJumpRule(firstString(map, "name"), firstString(map, "targetNode", "target", "node"),
							firstString(map, "condition", "script")));
				}
			}
		}
		for (Element el : els) {
			String target = el.attributeValue("targetNode");
			if (isBlank(target)) {
				target = el.attributeValue("target");
			}
			String condition = el.attributeValue("condition");
			if (isBlank(condition)) {
				Element condEl = child(el, "condition");
				// The condition comes from the attribute, then a condition child's text, then the
				// element's own trimmed text.
				condition = condEl != null ? condEl.getText() : el.getTextTrim();
			}
			rules.add(new DefaultJumpRule(el.attributeValue("name"), target, condition));
		}
		return rules;
	}

	/**
	 * 会签设置：signRule（JSON {decideType, voteType, voteAmount, followMode}，或同名属性；也可在 signSetting 下），
	 * privileges（JSON {特权模式: 人员规则}）或 signSetting/privilege@mode（人员规则 JSON）。
	 */
	private void parseSignSetting(SignNodeDefine sign, Element ext) {
		if (ext == null) {
			return;
		}
		Element signSetting = child(ext, "signSetting");
		Element ruleEl = child(ext, "signRule");
		// signRule is taken directly under the extension, or else under signSetting.
		if (ruleEl == null) {
			ruleEl = child(signSetting, "signRule");
		}
		Map<String, Object> ruleMap = new LinkedHashMap<String, Object>();
		// Attributes of signSetting are read first, then those of signRule, then signRule's JSON
		// text overrides both. For example, decideType from an attribute plus {"voteAmount":2} in
		// the text yields both keys.
		for (Element src : new Element[] { signSetting, ruleEl }) {
			if (src == null) {
				continue;
			}
			for (Attribute attr : src.attributes()) {
				ruleMap.put(attr.getName(), attr.getValue());
			}
		}
		Map<String, Object> ruleJson = ruleEl == null ? null : toMap(text(ruleEl));
		if (ruleJson != null) {
			ruleMap.putAll(ruleJson);
		}
		// Missing or unknown values keep the SignRule defaults.
		SignRule rule = new SignRule();
		DecideType decideType = DecideType.fromKey(firstString(ruleMap, "decideType"));
		if (decideType != null) {
			rule.setDecideType(decideType);
		}
		VoteType voteType = VoteType.fromKey(firstString(ruleMap, "voteType"));
		if (voteType != null) {
			rule.setVoteType(voteType);
		}
		// JSON numbers become strings first, so 2 becomes "2" and then 2; non-numeric text is
		// ignored.
		Integer amount = toInteger(firstString(ruleMap, "voteAmount"));
		if (amount != null) {
			rule.setVoteAmount(amount);
		}
		FollowMode followMode = FollowMode.fromKey(firstString(ruleMap, "followMode"));
		if (followMode != null) {
			rule.setFollowMode(followMode);
		}
		sign.setSignRule(rule);

		List<PrivilegeItem> privileges = new ArrayList<PrivilegeItem>();
		// Privilege elements may sit under signSetting, or directly under the extension as
		// privileges.
		List<Element> privilegeEls = new ArrayList<Element>(children(signSetting, "privilege"));
		privilegeEls.addAll(children(ext, "privileges"));
		for (Element privilegeEl : privilegeEls) {
			String mode = privilegeEl.attributeValue("mode");
			if (isBlank(mode)) {
				mode = privilegeEl.attributeValue("privilegeMode");
			}
			String json = text(privilegeEl);
			// With a mode, the text holds that mode's rule JSON and userRule children add rules.
			// Without one, the text is a JSON object mapping mode keys to rules.
			if (!isBlank(mode)) {
				addPrivilege(privileges, mode, UserAssignRuleJsonParser.parse(json), parseUserRuleElements(privilegeEl));
			} else {
				Map<String, Object> map = toMap(json);
				if (map != null) {
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						List<UserAssignRule> rules = new ArrayList<UserAssignRule>();
						UserAssignRuleJsonParser.parseObject(entry.getValue(), rules);
						addPrivilege(privileges, entry.getKey(), rules, null);
					}
				}
			}
		}
		sign.setPrivilegeList(privileges);
	}

	private static void addPrivilege(List<PrivilegeItem> privileges, String mode, List<UserAssignRule> rules, List<UserAssignRule> more) {
		PrivilegeMode privilegeMode = PrivilegeMode.fromKey(mode);
		// Unknown modes are dropped.
		if (privilegeMode == null) {
			return;
		}
		if (more != null) {
			rules.addAll(more);
		}
		PrivilegeItem item = new PrivilegeItem();
		item.setPrivilegeMode(privilegeMode);
		item.setUserRuleList(rules);
		privileges.add(item);
	}

	// ------------------------------------------------------------------ 流程扩展

	private BpmProcExtendDefine parseProcExtend(Element ext) {
		BpmProcExtendDefine extend = new BpmProcExtendDefine();
		if (ext == null) {
			return extend;
		}
		Element boEl = child(ext, "boDefine");
		if (boEl != null) {
			ProcBoDefine bo = new ProcBoDefine();
			String key = boEl.attributeValue("key");
			// The key falls back to the code attribute.
			bo.setKey(isBlank(key) ? boEl.attributeValue("code") : key);
			bo.setName(boEl.attributeValue("name"));
			bo.setVersion(toInteger(boEl.attributeValue("version")));
			String saveMode = boEl.attributeValue("saveMode");
			if (isBlank(saveMode)) {
				saveMode = boEl.attributeValue("saveType");
			}
			bo.setSaveType(saveMode);
			// Table saving is on when saveMode is "table" in any case, or when saveTable is
			// truthy.
			bo.setSaveTable("table".equalsIgnoreCase(saveMode) || toBoolean(boEl.attributeValue("saveTable")));
			extend.setBoDefine(bo);
		}
		Element globalForm = child(ext, "globalForm");
		if (globalForm != null) {
			extend.setGlobalForm(parseForm(globalForm, new DefaultExtForm()));
		}
		Element instForm = child(ext, "instForm");
		if (instForm != null) {
			extend.setInstForm(parseForm(instForm, new DefaultForm()));
		}
		// All attributes elements are merged, and a later value for the same name overrides an
		// earlier one.
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		for (Element attrsEl : children(ext, "attributes")) {
			attrs.putAll(readAttributes(attrsEl));
		}
		BpmDefineAttributes attributes = new BpmDefineAttributes();
		fillBean(attributes, attrs);
		extend.setExtendAttributes(attributes);
		// skipExecutorEmpty is set only when the attribute is present.
		if (attrs.containsKey("skipExecutorEmpty")) {
			extend.setSkipExecutorEmpty(toBoolean(attrs.get("skipExecutorEmpty")));
		}
		Element plugins = child(ext, "plugins");
		if (plugins != null) {
			// At process level only the procNotify plugin is read.
			Element procNotify = child(plugins, "procNotify");
			if (procNotify != null) {
				extend.getBpmPluginContextList().add(parseProcNotify(procNotify));
			}
		}
		extend.setVarList(parseVariables(ext));
		extend.setFormOpinionList(parseFormOpinions(ext));
		return extend;
	}

	private List<IBpmVariableDefine> parseVariables(Element ext) {
		List<IBpmVariableDefine> list = new ArrayList<IBpmVariableDefine>();
		List<Element> els = new ArrayList<Element>(children(ext, "variable"));
		// Variables may be direct variable children, or variable or var children of variables or
		// vars wrappers.
		for (String container : new String[] { "variables", "vars" }) {
			for (Element varsEl : children(ext, container)) {
				els.addAll(children(varsEl, "variable"));
				els.addAll(children(varsEl, "var"));
			}
		}
		for (Element el : els) {
			IBpmVariableDefine var = new BpmVariableDefine();
			var.setNodeId(el.attributeValue("nodeId"));
			var.setName(el.attributeValue("name"));
			var.setKey(el.attributeValue("key"));
			var.setDataType(el.attributeValue("dataType"));
			String defaultVal = el.attributeValue("defaultVal");
			// A null check rather than isBlank, so an empty defaultVal attribute is kept as empty.
			if (defaultVal == null) {
				defaultVal = el.attributeValue("defaultValue");
			}
			var.setDefaultVal(defaultVal);
			String required = el.attributeValue("isRequired");
			if (required == null) {
				required = el.attributeValue("required");
			}
			var.setRequired(toBoolean(required));
			String description = el.attributeValue("description");
			if (description == null && child(el, "description") != null) {
				description = child(el, "description").getText();
			}
			var.setDescription(description);
			list.add(var);
		}
		return list;
	}

	private List<ProcFormOpinion> parseFormOpinions(Element ext) {
		List<ProcFormOpinion> list = new ArrayList<ProcFormOpinion>();
		List<Element> els = new ArrayList<Element>(children(ext, "formOpinion"));
		for (Element opinionsEl : children(ext, "formOpinions")) {
			els.addAll(children(opinionsEl, "formOpinion"));
		}
		for (Element el : els) {
			String hide = el.attributeValue("bpmOpinionHide");
			// An absent bpmOpinionHide stays null; otherwise it goes through toBoolean.
			list.add(new ProcFormOpinion(el.attributeValue("name"), el.attributeValue("nodeId"), hide == null ? null : toBoolean(hide)));
		}
		return list;
	}

	private static <F extends DefaultForm> F parseForm(Element el, F form) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Attribute attr : el.attributes()) {
			values.put(attr.getName(), attr.getValue());
		}
		// The type is removed before fillBean and resolved by FormCategory.fromValue; an unknown
		// value leaves the form's type as it was.
		String type = values.remove("type");
		fillBean(form, values);
		FormCategory category = FormCategory.fromValue(type);
		if (category != null) {
			form.setType(category);
		}
		return form;
	}

	// ------------------------------------------------------------------ 工具

	/**
	 * attributes/attribute@name,@value（值也可写为元素文本）
	 */
	private static Map<String, String> readAttributes(Element attrsEl) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Element attr : children(attrsEl, "attribute")) {
			String name = attr.attributeValue("name");
			if (isBlank(name)) {
				continue;
			}
			String value = attr.attributeValue("value");
			// A value attribute wins even when empty; otherwise the untrimmed element text is
			// used.
			if (value == null) {
				value = attr.getText();
			}
			map.put(name, value);
		}
		return map;
	}

	/**
	 * 按属性名设置 bean 的可写属性（字符串转换为 boolean、int、枚举）
	 */
	private static void fillBean(Object bean, Map<String, String> values) {
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			if (isBlank(name) || !wrapper.isWritableProperty(name)) {
				continue;
			}
			try {
				Class<?> type = wrapper.getPropertyType(name);
				Object converted;
				// String properties take the value even when blank; other types skip blank values
				// and keep their current value.
				if (type == String.class) {
					converted = value;
				} else if (isBlank(value)) {
					continue;
				} else if (type == boolean.class || type == Boolean.class) {
					converted = toBoolean(value);
				} else if (type == int.class || type == Integer.class) {
					converted = toInteger(value);
					if (converted == null) {
						continue;
					}
				} else if (type == long.class || type == Long.class) {
					// A non-numeric long throws, which the catch below handles.
					converted = Long.valueOf(value.trim());
				} else if (type != null && type.isEnum()) {
					converted = enumValue(type, value);
					if (converted == null) {
						continue;
					}
				} else {
					continue;
				}
				wrapper.setPropertyValue(name, converted);
			} catch (RuntimeException e) {
				logger.debug("ignore attribute {}={}: {}", name, value, e.getMessage());
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> type, String value) {
		// FormCategory uses its own lookup. Other enums try each constant in declaration order,
		// matching the name case-insensitively and then the result of getKey exactly.
		if (type == FormCategory.class) {
			return FormCategory.fromValue(value);
		}
		for (Object constant : type.getEnumConstants()) {
			Enum e = (Enum) constant;
			if (e.name().equalsIgnoreCase(value)) {
				return e;
			}
			try {
				Object key = type.getMethod("getKey").invoke(e);
				if (value.equals(key)) {
					return e;
				}
			} catch (Exception ignore) {
				// 没有 getKey
			}
		}
		return null;
	}

	private static boolean toBoolean(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim().toLowerCase();
		// Only these five strings are true; anything else, including null, is false.
		return "true".equals(v) || "y".equals(v) || "yes".equals(v) || "1".equals(v) || "on".equals(v);
	}

	private static Integer toInteger(String value) {
		if (isBlank(value)) {
			return null;
		}
		try {
			// Trimmed before parsing; text outside int range such as "3000000000" throws and gives
			// null.
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Element child(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		// Matches the first direct child by local name, ignoring any namespace prefix; a null
		// parent gives null, so nested lookups can be chained.
		for (Element el : parent.elements()) {
			if (localName.equals(el.getName())) {
				return el;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		for (Element el : parent.elements()) {
			if (localName.equals(el.getName())) {
				list.add(el);
			}
		}
		return list;
	}

	/**
	 * 元素自身的文本（含 CDATA），去掉首尾空白
	 */
	private static String text(Element el) {
		if (el == null) {
			return null;
		}
		// Only the element's own text, including CDATA, is read; descendants' text is not
		// included.
		String text = el.getText();
		return text == null ? null : text.trim();
	}

	private static boolean isBlank(String s) {
		// The literal strings "null" and "undefined" also count as blank.
		return s == null || s.trim().isEmpty() || "null".equals(s.trim()) || "undefined".equals(s.trim());
	}

	private static Object toObject(String json) {
		if (isBlank(json)) {
			return null;
		}
		try {
			// Any parse failure gives null; objects come back as maps and arrays as lists.
			return MAPPER.readValue(json, Object.class);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> toMap(String json) {
		Object o = toObject(json);
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> toMapList(Object o) {
		// Non-map items are dropped, e.g. [{"a":1}, "x"] gives one map.
		if (!(o instanceof Collection)) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object item : (Collection<Object>) o) {
			if (item instanceof Map) {
				list.add((Map<String, Object>) item);
			}
		}
		return list;
	}

	private static Object first(Map<String, Object> map, String... keys) {
		for (String key : keys) {
			Object v = map.get(key);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static String firstString(Map<String, Object> map, String... keys) {
		Object v = first(map, keys);
		// Maps and collections give null; scalars are stringified, e.g. true becomes "true".
		return v == null || v instanceof Map || v instanceof Collection ? null : String.valueOf(v);
	}

	@SuppressWarnings("unchecked")
	private static String joinString(Object value) {
		if (value == null) {
			return null;
		}
		// Null items are skipped, e.g. ["a", null, "b"] gives "a,b".
		if (value instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object item : (Collection<Object>) value) {
				if (item == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(item);
			}
			return sb.toString();
		}
		return String.valueOf(value);
	}
}
