/*
 * Writes process-level attributes into a stored BPMN definition. saveBpmnNodeXml loads the
 * definition XML row, and merge parses the XML and upserts bpm:attribute elements under the
 * process's extensionElements/attributes. The rewritten XML is then written back through
 * BpmDefine. Attributes are matched by name, so an existing entry keeps its position and only its
 * value changes.
 */
package com.lc.ibps.bpmn.core.engine.def.handler;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;

/**
 * 把流程属性写入 BPMN 流程元素的 extensionElements/bpm:attributes（同名属性覆盖），并更新流程 XML
 */
@Component
public class AttributesBpmnNodeXmlHandler {

	private static final Namespace BPM = new Namespace("bpm", "http://www.bpmhome.cn/bpm");

	public void saveBpmnNodeXml(String defId, List<Attribute> attributes) {
		BpmDefineXmlRepository repository = AppUtil.getBean(BpmDefineXmlRepository.class);
		// The repository's for-update mode is switched on only around the get call and cleared
		// right after it.
		repository.setForUpdate();
		BpmDefineXmlPo po = repository.get(defId);
		repository.removeForUpdate();
		// Nothing is written when the row is missing or has no BPMN XML.
		if (po == null || po.getBpmnXml() == null) {
			return;
		}
		po.setBpmnXml(merge(po.getBpmnXml(), attributes));
		AppUtil.getBean(BpmDefine.class).updateBpmXmlPo(po);
	}

	/**
	 * Returns the input string unchanged when the root has no process child or attributes is null.
	 * Otherwise it returns the serialised root element, so an XML declaration in the input is not
	 * part of the result.
	 */
	@SuppressWarnings("unchecked")
	public static String merge(String bpmnXml, List<Attribute> attributes) {
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element root = doc.getRootElement();
		// Only a direct child of the root is used, matched by local name whatever its namespace;
		// if there are several, the first wins.
		Element process = child(root, "process");
		if (process == null || attributes == null) {
			return bpmnXml;
		}
		Element ext = child(process, "extensionElements");
		if (ext == null) {
			ext = DocumentHelper.createElement(new QName("extensionElements", process.getNamespace()));
			process.elements().add(0, ext);
		}
		Element attrs = child(ext, "attributes");
		if (attrs == null) {
			// Created in the bpm namespace and appended after any existing extension children.
			attrs = ext.addElement(new QName("attributes", BPM));
		}
		for (Attribute attribute : attributes) {
			Element target = null;
			// A linear search on the name attribute, so entries that repeat a name in the list
			// update the same element. For example, [a=1, a=2] leaves one element a with value 2.
			for (Element a : (List<Element>) attrs.elements()) {
				if (attribute.getName().equals(a.attributeValue("name"))) {
					target = a;
					break;
				}
			}
			if (target == null) {
				target = attrs.addElement(new QName("attribute", BPM));
				target.addAttribute("name", attribute.getName());
			}
			// A null value is stored as an empty string, and addAttribute replaces a value that is
			// already there.
			target.addAttribute("value", attribute.getValue() == null ? "" : attribute.getValue());
		}
		return root.asXML();
	}

	@SuppressWarnings("unchecked")
	private static Element child(Element parent, String name) {
		for (Element e : (List<Element>) parent.elements()) {
			if (name.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}
}
