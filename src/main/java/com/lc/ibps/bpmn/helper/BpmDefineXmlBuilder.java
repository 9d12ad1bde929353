/*
 * Writes a BpmDefineSetting into BPMN XML text: buildGlobalXml updates the process element and
 * buildNodeXml updates each node element found by id, both returning the serialized root. Each
 * section is rebuilt by removing the old bpm child and appending a new one, so repeated saves do
 * not pile up duplicates, and empty sections are removed rather than left blank. Form XML is
 * delegated to BpmDefineXmlUtil, and gateway conditions go onto sibling sequence flows.
 */
package com.lc.ibps.bpmn.helper;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

/**
 * 把设计器设置写入 BPMN 的扩展元素（命名空间 bpm = http://www.bpmhome.cn/bpm）：
 * <pre>
 * 流程：bpm:globalForm、bpm:instForm、bpm:boDefine(key,name,version,saveType)、bpm:attributes/bpm:attribute(name,value)、
 *      bpm:variables/bpm:variable、bpm:formOpinions/bpm:formOpinion、bpm:plugins/bpm:procNotify(json)
 * 节点：bpm:form、bpm:attributes/bpm:attribute、bpm:buttons/bpm:button、
 *      bpm:plugins/{bpm:userAssign|bpm:procNotify|bpm:service|bpm:message}(json)、
 *      bpm:scripts/bpm:script(type)、bpm:jumpRules(json)、bpm:signRule(json)、bpm:privileges(json)；
 * 网关的分支条件写入出线 sequenceFlow 的 conditionExpression
 * </pre>
 */
public class BpmDefineXmlBuilder {

	public static final String BPM_NS = "http://www.bpmhome.cn/bpm";
	public static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";
	/**
	 * Prefix for every element written here; child() matches by local name only, so lookups ignore
	 * namespaces.
	 */
	private static final Namespace BPM = new Namespace("bpm", BPM_NS);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private BpmDefineXmlBuilder() {
	}

	public static String buildGlobalXml(BpmDefineSetting setting, String bpmnXml) {
		BpmDefineGlobal global = setting.getGlobal();
		if (global == null) {
			// A setting without global, or XML without a process child, returns the input
			// untouched.
			return bpmnXml;
		}
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element root = doc.getRootElement();
		Element process = child(root, "process");
		if (process == null) {
			return bpmnXml;
		}
		String processId = process.attributeValue("id");
		// The process id tells the util which element receives the global and instance forms.
		BpmDefineXmlUtil.handleNewXmlDom(root, BpmDefineXmlUtil.buildGlobalFormXml(global.getGlobalForm()), processId, "globalForm");
		BpmDefineXmlUtil.handleNewXmlDom(root, BpmDefineXmlUtil.buildInstFormXml(global.getInstForm()), processId, "instForm");

		Element ext = extensionElements(process);
		ProcBoDefine bo = global.getBo();
		// replace always appends the new element at the end, so sections may move relative to
		// other extension children; the empty boDefine is removed when no bo exists.
		Element boEl = replace(ext, "boDefine");
		if (bo != null) {
			boEl.addAttribute("key", bo.getKey());
			boEl.addAttribute("name", bo.getName());
			// dom4j drops attributes whose value is null, so unset fields simply do not appear;
			// version is stringified, so a null version is written as the text null.
			boEl.addAttribute("version", String.valueOf(bo.getVersion()));
			boEl.addAttribute("saveType", bo.getSaveType());
		} else {
			ext.remove(boEl);
		}
		writeAttributes(ext, global.getAttributes());

		Element varsEl = replace(ext, "variables");
		List<IBpmVariableDefine> vars = global.getVariables();
		if (BeanUtils.isNotEmpty(vars)) {
			for (IBpmVariableDefine var : vars) {
				Element v = varsEl.addElement(new QName("variable", BPM));
				v.addAttribute("name", var.getName());
				v.addAttribute("key", var.getKey());
				v.addAttribute("dataType", var.getDataType());
				v.addAttribute("isRequired", String.valueOf(var.isRequired()));
				// defaultVal is stringified only when set, so a missing default leaves no
				// attribute.
				v.addAttribute("defaultVal", var.getDefaultVal() == null ? null : var.getDefaultVal().toString());
				v.addAttribute("nodeId", var.getNodeId());
				v.addAttribute("description", var.getDescription());
			}
		} else {
			ext.remove(varsEl);
		}

		Element opinionsEl = replace(ext, "formOpinions");
		List<ProcFormOpinion> opinions = global.getFormOpinionList();
		if (BeanUtils.isNotEmpty(opinions)) {
			for (ProcFormOpinion opinion : opinions) {
				Element o = opinionsEl.addElement(new QName("formOpinion", BPM));
				o.addAttribute("name", opinion.getName());
				o.addAttribute("nodeId", opinion.getNodeId());
				if (opinion.getBpmOpinionHide() != null) {
					o.addAttribute("bpmOpinionHide", String.valueOf(opinion.getBpmOpinionHide()));
				}
			}
		} else {
			ext.remove(opinionsEl);
		}

		Element plugins = replace(ext, "plugins");
		addJson(plugins, "procNotify", global.getProcNotify());
		// Plugins holds only procNotify here; with nothing valid to write, the element is removed.
		if (plugins.elements().isEmpty()) {
			ext.remove(plugins);
		}
		// The root element is serialized, so the returned text carries no XML declaration.
		return root.asXML();
	}

	public static String buildNodeXml(BpmDefineSetting setting, String bpmnXml) {
		if (BeanUtils.isEmpty(setting.getNodes())) {
			// A setting without nodes returns the input untouched; nodes whose id matches no
			// element are skipped.
			return bpmnXml;
		}
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element root = doc.getRootElement();
		for (BpmDefineNode node : setting.getNodes()) {
			Element nodeEl = BpmDefineXmlUtil.elementByID(root, "*", node.getId());
			if (nodeEl == null) {
				continue;
			}
			if (node.getForm() != null) {
				BpmDefineXmlUtil.handleNewXmlDom(root, BpmDefineXmlUtil.buildFormXml(node.getForm()), node.getId(), "form");
			}
			Element ext = extensionElements(nodeEl);
			// Unlike the global pass, an empty attribute list leaves the node's existing
			// attributes alone; a null button list does the same for buttons, while an empty one
			// writes an empty buttons element.
			if (node.getAttributes() != null && !node.getAttributes().isEmpty()) {
				writeAttributes(ext, node.getAttributes());
			}
			if (node.getButtons() != null) {
				writeButtons(ext, node.getButtons());
			}
			// Plugins are rebuilt from scratch each time, so a plugin missing from the setting is
			// removed from the XML.
			Element plugins = replace(ext, "plugins");
			addJson(plugins, "userAssign", node.getUsers());
			addJson(plugins, "procNotify", node.getProcNotify());
			addJson(plugins, "service", node.getService());
			addJson(plugins, "message", node.getMessage());
			if (plugins.elements().isEmpty()) {
				ext.remove(plugins);
			}
			// Scripts are replaced only when the map is non-empty; blank script bodies are
			// skipped, which can leave an empty scripts element.
			if (node.getScripts() != null && !node.getScripts().isEmpty()) {
				Element scripts = replace(ext, "scripts");
				for (Map.Entry<String, String> entry : node.getScripts().entrySet()) {
					if (StringUtil.isBlank(entry.getValue())) {
						continue;
					}
					Element s = scripts.addElement(new QName("script", BPM));
					s.addAttribute("type", entry.getKey());
					s.addCDATA(entry.getValue());
				}
			}
			// These three are removed and rewritten only when they hold real JSON.
			replaceJson(ext, "jumpRules", node.getJumpRules());
			replaceJson(ext, "signRule", node.getSignRule());
			replaceJson(ext, "privileges", node.getPrivileges());
			// Sequence flows are siblings of the node, so the node's parent is searched; a
			// parentless node falls back to the root.
			writeConditions(nodeEl.getParent() == null ? root : nodeEl.getParent(), node);
		}
		return root.asXML();
	}

	/**
	 * 分支条件：conditions 为 [{id: 目标节点ID, value, type, rules}]，写到 网关 -> 目标 的连线上
	 */
	@SuppressWarnings("unchecked")
	private static void writeConditions(Element container, BpmDefineNode node) {
		if (StringUtil.isBlank(node.getConditions())) {
			return;
		}
		List<Object> conditions;
		try {
			// Malformed conditions JSON leaves every flow untouched.
			conditions = MAPPER.readValue(node.getConditions(), List.class);
		} catch (Exception e) {
			return;
		}
		for (Object item : conditions) {
			if (!(item instanceof Map)) {
				continue;
			}
			Map<String, Object> condition = (Map<String, Object>) item;
			Object target = condition.get("id");
			if (target == null) {
				continue;
			}
			String text;
			Object type = condition.get("type");
			Object value = condition.get("value");
			// Typed rules are packed as JSON {type, value, rules}; a blank or script type uses the
			// raw value. Example: node gw1 with {id: t2, type: script, value: x > 1} puts CDATA x
			// > 1 on the flow from gw1 to t2.
			if (type != null && StringUtil.isNotBlank(type.toString()) && !"script".equals(type.toString())) {
				try {
					Map<String, Object> rule = new java.util.LinkedHashMap<String, Object>();
					rule.put("type", type);
					rule.put("value", value);
					rule.put("rules", condition.get("rules"));
					text = MAPPER.writeValueAsString(rule);
				} catch (Exception e) {
					text = null;
				}
			} else {
				text = value == null ? null : value.toString();
			}
			for (Element flow : (List<Element>) container.elements()) {
				if (!"sequenceFlow".equals(flow.getName()) || !node.getId().equals(flow.attributeValue("sourceRef"))
						|| !target.toString().equals(flow.attributeValue("targetRef"))) {
					continue;
				}
				// The old expression is always removed first, so a blank new text leaves the flow
				// without a condition.
				Element expr = child(flow, "conditionExpression");
				if (expr != null) {
					flow.remove(expr);
				}
				if (StringUtil.isBlank(text)) {
					continue;
				}
				// The expression takes the flow's own namespace and an xsi:type of
				// tFormalExpression.
				Element newExpr = flow.addElement(new QName("conditionExpression", flow.getNamespace()));
				newExpr.addAttribute(QName.get("type", "xsi", "http://www.w3.org/2001/XMLSchema-instance"), "tFormalExpression");
				newExpr.addCDATA(text);
			}
		}
	}

	private static void writeAttributes(Element ext, List<Attribute> attributes) {
		Element attrsEl = replace(ext, "attributes");
		// An empty list removes the attributes element entirely; null values are written as empty
		// strings.
		if (BeanUtils.isEmpty(attributes)) {
			ext.remove(attrsEl);
			return;
		}
		for (Attribute attribute : attributes) {
			Element a = attrsEl.addElement(new QName("attribute", BPM));
			a.addAttribute("name", attribute.getName());
			a.addAttribute("value", attribute.getValue() == null ? "" : attribute.getValue());
		}
	}

	private static void writeButtons(Element ext, List<Button> buttons) {
		Element buttonsEl = replace(ext, "buttons");
		for (Button button : buttons) {
			Element b = buttonsEl.addElement(new QName("button", BPM));
			b.addAttribute("name", button.getName());
			b.addAttribute("alias", button.getAlias());
			b.addAttribute("code", button.getCode());
			b.addAttribute("customPrompt", button.getCustomPrompt());
			b.addAttribute("promptMessage", button.getPromptMessage());
			b.addAttribute("formValidate", button.getFormValidate());
			b.addAttribute("approveMode", button.getApproveMode());
			b.addAttribute("enableOperationTimes", button.getEnableOperationTimes());
			// Scripts go in CDATA children only when non-blank; operationTimes is stringified only
			// when set.
			b.addAttribute("operationTimes", button.getOperationTimes() == null ? null : String.valueOf(button.getOperationTimes()));
			b.addAttribute("opinionRequired", button.getOpinionRequired());
			if (StringUtil.isNotBlank(button.getBeforeScript())) {
				b.addElement(new QName("beforeScript", BPM)).addCDATA(button.getBeforeScript());
			}
			if (StringUtil.isNotBlank(button.getAfterScript())) {
				b.addElement(new QName("afterScript", BPM)).addCDATA(button.getAfterScript());
			}
		}
	}

	private static void addJson(Element parent, String name, String json) {
		// Blank text and the JSON literals [], {} and null count as empty and write nothing.
		if (StringUtil.isBlank(json) || "[]".equals(json) || "{}".equals(json) || "null".equals(json)) {
			return;
		}
		parent.addElement(new QName(name, BPM)).addCDATA(json);
	}

	private static void replaceJson(Element ext, String name, String json) {
		Element old = child(ext, name);
		if (old != null) {
			ext.remove(old);
		}
		addJson(ext, name, json);
	}

	/** 删除同名旧元素并新建一个 bpm 元素 */
	private static Element replace(Element ext, String name) {
		// Only the first same-named child is removed before the new element is appended.
		Element old = child(ext, name);
		if (old != null) {
			ext.remove(old);
		}
		return ext.addElement(new QName(name, BPM));
	}

	@SuppressWarnings("unchecked")
	private static Element child(Element parent, String localName) {
		// Returns the first child with that local name, whatever its namespace, or null.
		for (Element e : (List<Element>) parent.elements()) {
			if (localName.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	private static Element extensionElements(Element el) {
		Element ext = child(el, "extensionElements");
		if (ext == null) {
			// A missing extensionElements is created in the owner's namespace and inserted as the
			// first child.
			ext = DocumentHelper.createElement(new QName("extensionElements", el.getNamespace()));
			el.elements().add(0, ext);
		}
		return ext;
	}
}
