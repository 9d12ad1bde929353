// Stand-in for the platform's dom4j helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * dom4j 工具。
 */
public final class Dom4jUtil {

	private Dom4jUtil() {
	}

	/**
	 * 解析 XML 文本；空文本返回 null，格式错误抛出 {@link BaseException}。
	 */
	public static Document loadXml(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			return DocumentHelper.parseText(xml.trim());
		} catch (DocumentException e) {
			throw new BaseException(BaseException.DEFAULT_STATE, "XML parse error: " + e.getMessage(), e);
		}
	}

	public static String docToString(Document document) {
		return document == null ? null : document.asXML();
	}

	/**
	 * 元素的属性值；元素或属性不存在时返回 null。
	 */
	public static String getString(Element element, String attrName) {
		if (element == null || attrName == null) {
			return null;
		}
		String value = element.attributeValue(attrName);
		return value == null ? null : value.trim();
	}
}
