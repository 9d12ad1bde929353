/*
 * Carries extension settings from an old BPMN document into a new one. Elements that have an id
 * attribute are matched by id and element name. For each matched pair, every child of the old
 * extensionElements whose local name is not yet under the new one is copied in. The new document
 * is changed in place and returned, and the old one is only read.
 */
package com.lc.ibps.bpmn.core.engine.def;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.springframework.stereotype.Component;

/**
 * 设计器重新保存后，把旧 BPMN 中节点（按ID对应）的扩展设置（extensionElements 下的元素）带到新 BPMN：
 * 新 BPMN 中已有同名扩展元素的保留新的，没有的从旧的复制。
 */
@Component
public class DefXmlTransForm {

	@SuppressWarnings("unchecked")
	public Document transform(Document oldDoc, Document newDoc) {
		if (oldDoc == null || newDoc == null) {
			return newDoc;
		}
		Map<String, Element> oldById = new HashMap<String, Element>();
		for (Element el : (List<Element>) (List<?>) oldDoc.getRootElement().selectNodes("//*[@id]")) {
			// When two old elements share an id, the later one in document order overwrites the
			// earlier, so only the last is used as a source.
			oldById.put(el.attributeValue("id"), el);
		}
		for (Element el : (List<Element>) (List<?>) newDoc.getRootElement().selectNodes("//*[@id]")) {
			Element old = oldById.get(el.attributeValue("id"));
			// The local names must also match, so an id reused for a different kind of element
			// takes nothing from the old document.
			if (old == null || !old.getName().equals(el.getName())) {
				continue;
			}
			Element oldExt = child(old, "extensionElements");
			if (oldExt == null || oldExt.elements().isEmpty()) {
				continue;
			}
			Element newExt = child(el, "extensionElements");
			if (newExt == null) {
				// Created in the node's own namespace and inserted as its first child.
				newExt = DocumentHelper.createElement(new QName("extensionElements", el.getNamespace()));
				el.elements().add(0, newExt);
			}
			// Children are compared by local name only, so one kept from the new document blocks
			// every old child with that name. For example, if new has attributes and old has
			// attributes and scripts, only scripts is copied.
			Set<String> present = new HashSet<String>();
			for (Element e : (List<Element>) newExt.elements()) {
				present.add(e.getName());
			}
			for (Element e : (List<Element>) oldExt.elements()) {
				if (!present.contains(e.getName())) {
					newExt.add(e.createCopy());
				}
			}
		}
		return newDoc;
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
