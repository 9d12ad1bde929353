/*
 * Rewrites the conditions on one node's outgoing sequence flows in a BPMN XML string and returns
 * the re-serialized XML. Flows are matched by sourceRef through local-name(), so any namespace
 * prefix works.
 */
package com.lc.ibps.bpmn.core.engine.def;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.Dom4jUtil;

/**
 * BPMN 中分支条件的改写
 */
public class DefTransFormUtil {

	private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	private DefTransFormUtil() {
	}

	/**
	 * 改写网关（或节点）出线上的条件：para 的 key 为目标节点ID（或连线ID），值为条件
	 * （字符串为 Groovy 脚本；Map 为规则条件 {type,value,rules}，以 json 保存）；值为空时删除条件
	 */
	@SuppressWarnings("unchecked")
	public static String converConditionXml(String nodeId, Map<String, Object> para, String bpmnXml) throws Exception {
		// Null or empty para returns the input unchanged, without parsing it.
		if (para == null || para.isEmpty()) {
			return bpmnXml;
		}
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element root = doc.getRootElement();
		List<Element> flows = (List<Element>) (List<?>) root.selectNodes("//*[local-name()='sequenceFlow' and @sourceRef='" + nodeId + "']");
		ObjectMapper mapper = new ObjectMapper();
		for (Element flow : flows) {
			String target = flow.attributeValue("targetRef");
			// The target id wins when both keys exist; a key mapped to null still counts and just
			// removes the condition.
			Object value = para.containsKey(target) ? para.get(target) : para.get(flow.attributeValue("id"));
			if (!para.containsKey(target) && !para.containsKey(flow.attributeValue("id"))) {
				continue;
			}
			Element old = null;
			// If several conditionExpression children exist, only the last one is removed.
			for (Element child : (List<Element>) flow.elements()) {
				if ("conditionExpression".equals(child.getName())) {
					old = child;
				}
			}
			if (old != null) {
				flow.remove(old);
			}
			// Example: a Map value becomes its Jackson JSON text; a blank string, like null,
			// leaves the flow without a condition.
			String text = value == null ? null : (value instanceof String ? (String) value : mapper.writeValueAsString(value));
			if (text == null || text.trim().isEmpty()) {
				continue;
			}
			// Taking the flow's namespace keeps the element in the BPMN namespace; the CDATA
			// section keeps script characters such as < and & as written.
			Element expr = flow.addElement(new QName("conditionExpression", flow.getNamespace()));
			expr.addAttribute(QName.get("type", "xsi", XSI_NS), "tFormalExpression");
			expr.addCDATA(text);
		}
		// Serializing the root element rather than the document drops any XML declaration from the
		// input.
		return root.asXML();
	}
}
