/*
 * Builds, edits, merges and checks BPMN process-definition XML with dom4j, and uses XMLBuilder to
 * build small form-setting fragments. Fragments from the three form builders are placed into a
 * definition by the buildXml, buildNewXmlByXPath and buildNewXml families. Each of these finds a
 * parent element and an existing child, removes that child and appends the new fragment. Element
 * lookup rests on elementByAttribute, a depth-first search by attribute value, and on
 * selectSingleElement, a simple path parser built on top of it. mergeBpmn carries settings,
 * scripts and condition data from an old process document onto a new one, matching elements by id;
 * the other methods rename process keys, rebind call activities to derived keys, strip
 * business-object and user data, list deleted nodes and check start events.
 */
package com.lc.ibps.bpmn.utils;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.constant.JumpType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.core.xml.element.bpm.FormCategory;
import com.lc.ibps.bpmn.helper.BpmDefineSettinglBuilder;
import com.lc.ibps.bpmn.helper.BpmDefineXmlBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and a logger. Most methods change the dom4j nodes or entity objects
 * they are given in place, so a caller that still needs the original must copy it first.
 */
public class BpmDefineXmlUtil {
	
	/**
	 * 日志对象
	 */
	private static final Logger logger = LoggerFactory.getLogger(BpmDefineXmlUtil.class);
	/**
	 * 构建全局表单的xml
	 * 
	 * @param form
	 * @return
	 */
	public static String buildGlobalFormXml(IForm form) {
		// Root element is bpm:globalForm. Returns an empty string when the form or its type is
		// empty (see xmlBuilder).
		return xmlBuilder(form, "bpm:globalForm");
	}

	/**
	 * 构建实例表单的xml
	 * 
	 * @param form
	 * @return
	 */
	public static String buildInstFormXml(IForm form) {
		// Same as buildGlobalFormXml, but the root element is bpm:instForm.
		return xmlBuilder(form, "bpm:instForm");
	}

	/**
	 * 构建表单的xml
	 * 
	 * @param form
	 * @return
	 */
	public static String buildFormXml(IForm form) {
		// Same as buildGlobalFormXml, but the root element is bpm:form, the name used for
		// node-level forms.
		return xmlBuilder(form, "bpm:form");
	}

	/**
	 * 构建表单XML
	 * 
	 * @Title: xmlBuilder
	 * @param form
	 * @param xmlName
	 * @return
	 * @return String
	 */
	private static String xmlBuilder(IForm form, String xmlName) {
		// xml stays "" on an early return and also when any of the caught exceptions occurs, so a
		// caller cannot tell a missing form from a failed build. The insert helpers below treat an
		// empty fragment as a request to remove the existing element.
		String xml = "";
		if (BeanUtils.isEmpty(form) || BeanUtils.isEmpty(form.getType())) {
			return xml;
		}
		XMLBuilder ruleBuilder;
		try {
			// The xmlns:bpm declaration on the root binds the bpm: prefix, so the fragment can be
			// parsed again on its own by Dom4jUtil.loadXml. When version or mobileVersion is
			// empty, it is written as "0".
			ruleBuilder = XMLBuilder.create(xmlName).a("xmlns:bpm", "http://www.bpmhome.cn/bpm").a("name", form.getName()).a("key", form.getKey()).a("version", BeanUtils.isEmpty(form.getVersion()) ? "0" : String.valueOf(form.getVersion()))
					.a("type", BeanUtils.isEmpty(form.getType()) ? "" : form.getType().value()).a("formValue", form.getFormValue()).a("editUrl", form.getEditUrl()).a("templateId", form.getTemplateId()).a("templateName", form.getTemplateName())
					.a("mobileName", form.getMobileName()).a("mobileValue", form.getMobileValue()).a("mobileVersion", BeanUtils.isEmpty(form.getMobileVersion()) ? "0" : String.valueOf(form.getMobileVersion())).a("mobileUrl", form.getMobileUrl());

			if (FormCategory.FRAME.value().equals(form.getType().value()) || FormCategory.URL_LOAD.value().equals(form.getType().value())) {
				ruleBuilder.a("editUrl", form.getEditUrl());
			}
			// parentFlowKey and the prev/post handler attributes below are written only when they
			// are non-empty, so when one is absent from the XML it means the value is unset.
			if (BeanUtils.isNotEmpty(form.getParentFlowKey())){
				ruleBuilder.a("parentFlowKey", form.getParentFlowKey());
			}
			//加入自定义表单时前置和后置处理器
			if(form instanceof IExtForm){
				IExtForm formExt = (IExtForm)form;
				String prevHandler = formExt.getPrevHandler();
				if(BeanUtils.isNotEmpty(prevHandler)){
					ruleBuilder.a("prevHandler", prevHandler);
				}
				String postHandler = formExt.getPostHandler();
				if(BeanUtils.isNotEmpty(postHandler)){
					ruleBuilder.a("postHandler", postHandler);
				}
			}
			xml = ruleBuilder.asString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * 将xml片段插入到目标Xml
	 * 
	 * @param defXml
	 *            原始xml
	 * @param xml
	 *            目标xml
	 * @param xParentPath
	 *            插入父节点
	 * @param xPath
	 *            如果此节点已存在则值移除
	 * @return
	 */
	public static String buildXml(String defXml, String xml, String xParentPath, String xPath) {
		// Parses defXml and delegates. The result is root.asXML(), which serializes the root
		// element only, without the document's XML declaration.
		Document doc = Dom4jUtil.loadXml(defXml);
		Element root = doc.getRootElement();
		return buildXml(root, xml, xParentPath, xPath);
	}

	/**
	 * 将xml片段插入到目标Xml
	 * 
	 * @param root
	 *            根节点
	 * @param xml
	 *            目标xml
	 * @param xParentPath
	 *            插入父节点
	 * @param xPath
	 *            如果此节点已存在则值移除
	 * @return
	 */
	public static String buildXml(Element root, String xml, String xParentPath, String xPath) {
		handleXmlDom(root, xml, xParentPath, xPath);
		return root.asXML();
	}

	/**
	 * 将xml Dom对象处理之后的新的文档对象
	 * 
	 * @param root
	 *            根节点
	 * @param xml
	 *            要插入的xml片段
	 * @param xParentPath
	 *            父节点的XPATH
	 * @param xPath
	 *            要替换节点的XPATH
	 * 
	 * @Title: handleXmlDom
	 * @return void
	 */
	public static void handleXmlDom(Element root, String xml, String xParentPath, String xPath) {
		// Both paths are evaluated as real XPath by dom4j. xPath has to select a direct child of
		// the parent element; otherwise remove finds nothing, and the old element stays next to
		// the new one. If xParentPath matches nothing, the remove or add below throws
		// NullPointerException. Cases: empty xml with an existing element removes it; non-empty
		// xml replaces or appends; empty xml with no existing element does nothing.
		Element parentEl = (Element) root.selectSingleNode(xParentPath);
		Element formEl = (Element) root.selectSingleNode(xPath);
		// 如果插入的xml为空, 或是什么内容都没有,并且已经存在
		if (StringUtil.isEmpty(xml) && formEl != null) {
			parentEl.remove(formEl);
		} else if (StringUtil.isNotEmpty(xml)) {
			// The fragment's root element is appended as the parent's last child, so a replaced
			// element moves to the end of its siblings.
			Document formDoc = Dom4jUtil.loadXml(xml);
			Element frmNode = formDoc.getRootElement();
			// 存在新删旧
			if (formEl != null) {
				parentEl.remove(formEl);
			}
			parentEl.add(frmNode);
		}
	}

	/**
	 * 将xml片段插入到目标Xml
	 * 
	 * @param bpmnXml
	 *            原始xml
	 * @param xml
	 *            目标xml
	 * @param xParentPath
	 *            插入父节点
	 * @param xPath
	 *            如果此节点已存在则值移除
	 * @return
	 */
	public static String buildNewXmlByXPath(String bpmnXml, String xml, String xParentPath, String xPath) {
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element root = doc.getRootElement();
		return buildNewXmlByXPath(root, xml, xParentPath, xPath);
	}

	/**
	 * 将xml片段插入到目标Xml
	 * 
	 * @param root
	 *            根节点
	 * @param xml
	 *            目标xml
	 * @param xParentPath
	 *            插入父节点
	 * @param xPath
	 *            如果此节点已存在则值移除
	 * @return
	 */
	public static String buildNewXmlByXPath(Element root, String xml, String xParentPath, String xPath) {
		handleNewXmlDomByXPath(root, xml, xParentPath, xPath);
		return root.asXML();
	}

	/**
	 * 将xml Dom对象处理之后的新的文档对象
	 * 
	 * @param root
	 *            根节点
	 * @param xml
	 *            要插入的xml片段
	 * @param xParentPath
	 *            父节点的路径
	 * @param xPath
	 *            要替换节点的路径
	 * 
	 * @Title: handleNewXmlDomByXPath
	 * @return void
	 */
	public static void handleNewXmlDomByXPath(Element root, String xml, String xParentPath, String xPath) {
		// Same three cases as handleXmlDom, but both paths are resolved by selectSingleElement's
		// simple path syntax rather than by dom4j XPath.
		Element parentEl = selectSingleElement(root, xParentPath);
		Element formEl = selectSingleElement(root, xPath);
		// 如果插入的xml为空, 或是什么内容都没有,并且已经存在
		if (StringUtil.isEmpty(xml) && formEl != null) {
			parentEl.remove(formEl);
		} else if (StringUtil.isNotEmpty(xml)) {
			Document formDoc = Dom4jUtil.loadXml(xml);
			Element frmNode = formDoc.getRootElement();
			// 存在新删旧
			if (formEl != null) {
				parentEl.remove(formEl);
			}
			parentEl.add(frmNode);
		}
	}

	/**
	 * 将xml片段插入到目标Xml
	 * 
	 * @param defXml
	 *            原始xml
	 * @param xml
	 *            目标xml
	 * @param grandFatherId
	 *            父父节点id
	 * @param nodeName
	 *            如果此节点已存在则值移除
	 * @return
	 */
	public static String buildNewXml(String defXml, String xml, String grandFatherId, String nodeName) {
		// The target is found by id at any depth (see handleNewXmlDom), not by path.
		Document doc = Dom4jUtil.loadXml(defXml);
		Element root = doc.getRootElement();
		return buildNewXml(root, xml, grandFatherId, nodeName);
	}

	/**
	 * 替换指定节点下script元素的内容，脚本为空时写入"null"
	 * @param defXml
	 * @param script
	 * @param nodeId
	 * @return
	 */
    public static String buildNewScriptXml(String defXml, String script, String nodeId) {
        // Looks up the first element at any depth whose id equals nodeId and rewrites its direct
        // script child. When either element is missing, the serialized XML comes back unchanged.
        Document doc = Dom4jUtil.loadXml(defXml);
        Element root = doc.getRootElement();

        Element scriptNodeEl = elementByID(root, "*", nodeId);

        if (null == scriptNodeEl) {
            return root.asXML();
        }

        Element scriptEl = scriptNodeEl.element("script");
        if (null == scriptEl) {
            return root.asXML();
        }

        // In dom4j, setText first drops the existing text and CDATA children, so after addCDATA
        // the script child holds only the new script. A blank script is stored as the literal text
        // "null".
        scriptEl.setText("");
        scriptEl.addCDATA(StringUtil.isBlank(script) ? "null" : script);

        return root.asXML();
    }

	/**
	 * 将xml片段插入到目标Xml
	 * 
	 * @param root
	 *            根节点
	 * @param xml
	 *            目标xml
	 * @param grandFatherId
	 *            父父节点id
	 * @param nodeName
	 *            元素节点名称
	 * @return
	 */
	public static String buildNewXml(Element root, String xml, String grandFatherId, String nodeName) {
		handleNewXmlDom(root, xml, grandFatherId, nodeName);
		return root.asXML();
	}

	/**
	 * 将xml Dom对象处理之后的新的文档对象
	 * 
	 * @param root
	 *            根节点
	 * @param xml
	 *            要插入的xml片段
	 * @param grandFatherId
	 *            父父节点id
	 * @param nodeName
	 *            元素节点名称
	 * 
	 * @Title: handleNewXmlDom
	 * @return void
	 */
	public static void handleNewXmlDom(Element root, String xml, String grandFatherId, String nodeName) {
		// 先查找父Element
		Element grandFatherEl = elementByID(root, "*", grandFatherId);
		// If no element carries grandFatherId, the method returns silently and the tree is left
		// untouched.
		if(null == grandFatherEl){
		    return;
		}
		// Only a direct extensionElements child is looked at. When there is none, an empty one is
		// created in the BPMN model namespace and appended, so the fragment always gets a mount
		// point.
		Element parentEl = grandFatherEl.element("extensionElements");
		if (null == parentEl) {
			// 如果父相关元素不存在，那么先构建一个挂接点
			try {
				String extensionElementsString = XMLBuilder.create("extensionElements").namespace("http://www.omg.org/spec/BPMN/20100524/MODEL").asString();
				Document formDoc = Dom4jUtil.loadXml(extensionElementsString);
				Element frmNode = formDoc.getRootElement();
				grandFatherEl.add(frmNode);
				parentEl = frmNode;// 赋值父节点
			} catch (TransformerException e) {
				// Unlike xmlBuilder, which prints and swallows these exceptions, this method wraps
				// each builder failure in BaseException.
				throw new BaseException(e);
			} catch (ParserConfigurationException e) {
				throw new BaseException(e);
			} catch (FactoryConfigurationError e) {
				throw new BaseException(e);
			}
		}
		// nodeName is matched against the direct children of extensionElements. Blank xml (per
		// StringUtil.isBlank) removes a matching element, and non-blank xml replaces it.
		Element formEl = parentEl.element(nodeName);
		// 如果插入的xml为空,那么移除输入的节点内容
		if (StringUtil.isBlank(xml) && formEl != null) {
			parentEl.remove(formEl);
		} else if (StringUtil.isNotBlank(xml)) {
			Document formDoc = Dom4jUtil.loadXml(xml);
			Element frmNode = formDoc.getRootElement();
			// 如果元素原本存在，那么删除旧的节点
			if (formEl != null) {
				parentEl.remove(formEl);
			}
			// 挂接父节点
			parentEl.add(frmNode);
		}
	}

	/**
	 * 根据ID获得Xml的Element对象
	 * 
	 * @param root
	 *            目标节点
	 * @param nodeName
	 *            元素名
	 * @param nodeId
	 *            元素id
	 * 
	 * @Title: elementByID
	 * @return Element
	 */
	public static Element elementByID(Element root, String nodeName, String nodeId) {
		// Shorthand for elementByAttribute with attribute "id". nodeName "*" searches elements of
		// every name.
		return elementByAttribute(root, nodeName, "id", nodeId);
	}

	/**
	 * Depth-first, pre-order search. Each child is tested first and then searched recursively
	 * before moving on to the next sibling. Example: for root with <a id="x"><b id="y"/></a>, a
	 * call with ("*", "id", "y") tests a (x does not match), descends into a and returns b. A call
	 * with nodeName "b" from root returns null, because root has no direct b child to descend
	 * through.
	 */
	public static Element elementByAttribute(Element root, String nodeName, String attrName, String attrValue) {
		List elms = null;
		// "*" takes every child element. Any other name keeps only the children with that name,
		// and the recursion uses the same filter, so a named search only goes down through
		// elements of that name.
		if ("*".equals(nodeName)) {
			elms = root.elements();// 获取所有子节点
		} else {
			elms = root.elements(nodeName);
		}
		if (BeanUtils.isEmpty(elms)) {
			return null;
		}
		// With no attribute name there is no recursion: the first direct child that passes the
		// name filter is returned.
		if (BeanUtils.isEmpty(attrName)) {
			return (Element) elms.get(0);
		} else {
			String id = null;
			Element tmpEl = null;
			for (int i = 0, size = elms.size(); i < size; i++) {
				tmpEl = (Element) elms.get(i);
				id = tmpEl.attributeValue(attrName);
				// Matching is exact and case-sensitive. A blank attribute value never matches, so
				// searching for a null or blank value returns null.
				if (StringUtil.isNotBlank(id) && id.equals(attrValue)) {
					return tmpEl;// 找到对应
				} else {
					tmpEl = elementByAttribute(tmpEl, nodeName, attrName, attrValue);
					if (BeanUtils.isNotEmpty(tmpEl)) {
						return tmpEl;// 找到对应的
					}
				}
			}
			return null;
		}
	}

	/**
	 * Walks a path such as "process/userTask[id='T1']/extensionElements" one segment at a time.
	 * Each step searches below the previous match, and the last match is returned. For this
	 * example: the first direct process child; then a userTask at any depth (through the userTask
	 * chain) with id T1; then that task's first direct extensionElements child. A blank path, or a
	 * path whose segments are all skipped, yields null.
	 */
	public static Element selectSingleElement(Element root, String xPath) {
		Element rsElement = null;
		if (StringUtil.isBlank(xPath)) {
			return null;
		}
		// Splitting on "/" leaves empty segments for a leading slash or for "//". These are
		// skipped, so "/process" and "process" behave the same.
		String[] xPathArr = xPath.split("/");
		Element tmpElement = null;
		String elRegex = null;
		String elName = null;
		String attrName = null;
		String attrValue = null;
		for (int i = 0, len = xPathArr.length; i < len; i++) {
			elRegex = xPathArr[i];
			elName = null;
			attrName = null;
			attrValue = null;
			if (!StringUtil.isBlank(elRegex)) {
				// 正则表达式
				String reg = "\\[(.*?)\\]";
				Pattern regex = Pattern.compile(reg);
				Matcher regexMatcher = regex.matcher(elRegex);
				if (regexMatcher.find()) {
					String key = regexMatcher.group(1);
					String toReplace = regexMatcher.group(0);
					// Only the first [...] group in a segment is used. The element name is the
					// segment with that group removed, so "*[id='x']" searches elements of any
					// name.
					elName = elRegex.replace(toReplace, "");
					String[] keyArr = key.split("=");
					// A predicate that is not exactly one "a=b" pair, such as "[@id]" or a value
					// that itself contains "=", skips the whole segment, and the search continues
					// from the same element.
					if (keyArr.length != 2) {
						continue;
					}
					attrName = keyArr[0];
					// All single quotes are removed from the value; double quotes are kept. The
					// attribute name is used as written, so "@id" would be looked up literally as
					// "@id".
					attrValue = keyArr[1].replaceAll("'", "");
				} else {
					elName = elRegex;
				}
				// If any step matches nothing, the whole lookup returns null, even when later
				// segments could have matched.
				tmpElement = elementByAttribute(root, elName, attrName, attrValue);
				if (null == tmpElement) {
					return null;
				} else {
					// 取得相对应的值
					root = tmpElement;
					rsElement = tmpElement;
				}
			} else {
				continue;
			}
		}
		return rsElement;
	}

	public static Element selectSingleElement(String rootXml, String xPath) {
		// Works on a freshly parsed copy, so changes made to the returned element do not reach the
		// rootXml string. Apart from this, the parsing rules match the Element overload.
		Document doc = Dom4jUtil.loadXml(rootXml);
		Element root = doc.getRootElement();// 根节点
		Element rsElement = null;
		if (StringUtil.isBlank(xPath)) {
			return null;
		}
		String[] xPathArr = xPath.split("/");
		Element tmpElement = null;
		String elRegex = null;
		String elName = null;
		String attrName = null;
		String attrValue = null;
		for (int i = 0, len = xPathArr.length; i < len; i++) {
			elRegex = xPathArr[i];
			elName = null;
			attrName = null;
			attrValue = null;
			if (!StringUtil.isEmpty(elRegex)) {
				// 正则表达式
				String reg = "\\[(.*?)\\]";
				Pattern regex = Pattern.compile(reg);
				Matcher regexMatcher = regex.matcher(elRegex);
				if (regexMatcher.find()) {
					String key = regexMatcher.group(1);
					String toReplace = regexMatcher.group(0);
					elName = elRegex.replace(toReplace, "");
					String[] keyArr = key.split("=");
					if (keyArr.length != 2) {
						continue;
					}
					attrName = keyArr[0];
					attrValue = keyArr[1].replaceAll("'", "");
				} else {
					elName = elRegex;
				}
				tmpElement = elementByAttribute(root, elName, attrName, attrValue);
				if (null == tmpElement) {
					return null;
				} else {
					// 取得相对应的值
					root = tmpElement;
					rsElement = tmpElement;
				}
			} else {
				continue;
			}
		}
		return rsElement;
	}

	/**
	 * 获取新的bmpnxml
	 * 
	 * @Title: getNewXml
	 * @param defId
	 * @param json
	 * @return
	 * @return String
	 */
	public static String getNewXml(String defId, String json) {
		// -------------------重新构建BPM流程XML------------------------
		// 读取存在的xml
		BpmDefineXmlRepository bpmDefineXmlRepository = AppUtil.getBean(BpmDefineXmlRepository.class);
		// Loads the stored definition XML by defId and throws the not-exist error when there is
		// none.
		BpmDefineXmlPo bpmXmlPo = bpmDefineXmlRepository.get(defId);
		if (BeanUtils.isEmpty(bpmXmlPo)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_XML_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_XML_NOT_EXIST.getText(), defId), defId);
		}
		String bpmnXml = bpmXmlPo.getBpmnXml();
		// The JSON is turned into a BpmDefineSetting first. The global settings are then written
		// into the BPMN XML, and the per-node settings after them.
		BpmDefineSetting setting = BpmDefineSettinglBuilder.build(json);
		// 构建全局
		bpmnXml = BpmDefineXmlBuilder.buildGlobalXml(setting, bpmnXml);
		// 构建各个节点
		bpmnXml = BpmDefineXmlBuilder.buildNodeXml(setting, bpmnXml);
		return bpmnXml;
	}

	/**
	 * 获取新的bmpnxml
	 * 
	 * @Title: getNewXml
	 * @param defId
	 * @param setting
	 * @return
	 * @return String
	 */
	public static String getNewXml(String defId, BpmDefineSetting setting) {
		// -------------------重新构建BPM流程XML------------------------
		// 读取存在的xml
		BpmDefineXmlRepository bpmDefineXmlRepository = AppUtil.getBean(BpmDefineXmlRepository.class);
		BpmDefineXmlPo bpmXmlPo = bpmDefineXmlRepository.get(defId);
		if (BeanUtils.isEmpty(bpmXmlPo)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_XML_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_XML_NOT_EXIST.getText(), defId), defId);
		}
		String bpmnXml = bpmXmlPo.getBpmnXml();
		// 构建全局
		bpmnXml = BpmDefineXmlBuilder.buildGlobalXml(setting, bpmnXml);
		// 构建各个节点
		bpmnXml = BpmDefineXmlBuilder.buildNodeXml(setting, bpmnXml);
		return bpmnXml;
	}
	
	/**
	 * 合并Bpmn
	 * 
	 * @Title: mergeBpmn
	 * @param newDoc
	 * @param oldDoc
	 * @return
	 * @return Document
	 */
	public static Document mergeBpmn(Document newDoc, Document oldDoc) {
		// With no old document there is nothing to merge, and newDoc comes back as it is.
		// Otherwise newDoc is changed in place and the same instance is returned.
		if (BeanUtils.isEmpty(oldDoc)) {
			return newDoc;
		}
		
		String idName = "id";
		String processName = "process";
		String conditionExpressionName = "conditionExpression";
		String extensionName = "extensionElements";
		String scriptName = "script";
		String ruleTypeName = "ruleType";
		String conditionRuleDataName = "conditionRuleData";
		// 新文档
		Element newRootElement = newDoc.getRootElement();
		// Both documents need a direct process child carrying an id; a missing process element
		// throws NullPointerException here or on the line below.
		Element newProcessElement = newRootElement.element(processName);
		String newProcessId = newProcessElement.attributeValue(idName);
		// 旧文档
		Element oldRootElement = oldDoc.getRootElement();
		Element oldProcessElement = oldRootElement.element(processName);
		String oldProcessId = oldProcessElement.attributeValue(idName);
		
		// 如果流程ID不一样的话,不合并
		if (newProcessId.equals(oldProcessId)) {
			// Merging happens only when both process ids are equal; otherwise newDoc is returned
			// untouched. The subprocess element name is taken from NodeType.SUBPROCESS.
			mergeBpmnXml(idName,NodeType.SUBPROCESS.getKey(), conditionExpressionName, extensionName, scriptName, ruleTypeName, conditionRuleDataName, newProcessElement, oldProcessElement);
		}
		
		return newDoc;
	}
	
	/**
	 * 替换调用子流程的元素
	 * 
	 * @Title: updateCallActivityElement
	 * @param define
	 * @param doc
	 * @return
	 * @return Document
	 */
	public static Document updateCallActivityElement(IBpmDefine define, Document doc) {
		// Rewrites calledElement on every direct callActivity child of process. Call activities
		// nested inside a subProcess are not visited.
		Element rootElement = doc.getRootElement();
		Element processElement = rootElement.element("process");
		List<Element> callActivitys = processElement.elements("callActivity");
		// 判断子流程是否存在
		if (BeanUtils.isNotEmpty(callActivitys)) {
			BpmDefineRepository bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
			for (Element callActivity : callActivitys) {
				String callActivityDefKey = callActivity.attributeValue("calledElement");
				// Every visited call activity must name a definition key, and that definition must
				// exist; otherwise the method throws before the next element is processed.
				// Attributes already rewritten stay rewritten.
				if (StringUtil.isBlank(callActivityDefKey)) {
					throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_BINDING.getCode(), StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_BINDING.getText());
				}
				BpmDefinePo callActivityBpmDefine = bpmDefineRepository.getByDefKey(callActivityDefKey, true);
				if (BeanUtils.isEmpty(callActivityBpmDefine)) {
					throw new BaseException(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getCode(), String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getText(), callActivityDefKey), callActivityDefKey);
				}
				// The new key is the parent key, the node id and the old key joined by "_". For
				// example, "leave", "CA1" and "audit" give "leave_CA1_audit".
				// updateNewCallActivity builds the same string for the copied child definition.
				String newCallActivityDefKey = StringUtil.build(define.getDefKey(), "_", callActivity.attributeValue("id"), "_", callActivityDefKey);
				callActivity.remove(callActivity.attribute("calledElement"));
				callActivity.addAttribute("calledElement", newCallActivityDefKey);
			}
		}
		return doc;
	}
	
	/**
	 * Sets the value of the process-level attribute element named skipFirstNode to "false";
	 * dom4j's addAttribute replaces an existing value. Process extensionElements and attributes
	 * must exist, and each attribute element must carry a name attribute, or NullPointerException
	 * follows.
	 */
	public static void initCallActivitySetting(Document doc) {
		Element rootElement = doc.getRootElement();
		Element processElement = rootElement.element("process");
		Element extensionElements = processElement.element("extensionElements");
		Element attributes = extensionElements.element("attributes");
		List<Element> attribute = attributes.elements("attribute");
		for (Element attr : attribute) {
			if ("skipFirstNode".equals(attr.attribute("name").getValue())) {
				attr.addAttribute("value", "false");
			}
		}
	}
	
	/**
	 * 合并xml文件
	 * 
	 * @Title: mergeBpmnXml
	 * @param idName
	 * @param subProcessName
	 * @param conditionExpressionName
	 * @param extensionName
	 * @param scriptName
	 * @param ruleTypeName
	 * @param conditionRuleDataName
	 * @param newProcessElement
	 * @param oldProcessElement
	 * @return void
	 */
	private static void mergeBpmnXml(String idName,String subProcessName,String conditionExpressionName,String extensionName,String scriptName,String ruleTypeName,
			String conditionRuleDataName,Element newProcessElement,Element oldProcessElement) {
		// Both process elements must have extensionElements, because copySubElement dereferences
		// both of them.
		Element newExtensionElements = null;
		Element oldExtensionElements = null;
		newExtensionElements = newProcessElement.element(extensionName);
		oldExtensionElements = oldProcessElement.element(extensionName);
		// 将旧的公共设置传给新的设置
		copySubElement(newExtensionElements, oldExtensionElements);
		
		// Each direct child of the new process is merged on its own, by looking up the old element
		// with the same id.
		List<Element> newElements = newProcessElement.elements();
		for (int i = 0, len = newElements.size(); i < len; i++) {
			mergeBpmnXml(idName,subProcessName,conditionExpressionName, extensionName, scriptName, ruleTypeName, conditionRuleDataName, oldProcessElement, newElements, i);
		}
	}
	
	/**
	 * 复制节点的内容
	 * 
	 * @Title: copySubElement
	 * @param newElement 被复制的节点
	 * @param oldElement 原节点
	 */
	private static void copySubElement(Element newElement, Element oldElement){
		// Clears newElement's child elements and then appends oldElement's child elements, so the
		// new process or node takes over the old settings wholesale.
		List<Element> newElementSub = newElement.elements();
		for (int i = 0 ,len = newElementSub.size(); i < len; i++) {
			newElement.remove(newElementSub.get(i));
		}
		
		List<Element> oldElementSub = oldElement.elements();
		Element sub = null;
		for (int j = 0, len = oldElementSub.size(); j < len; j++) {
			sub = oldElementSub.get(j);
			// dom4j's add throws IllegalAddException for a node that still has a parent, so the
			// parent reference is cleared first.
			sub.setParent(null);
			newElement.add(sub);
		}
	}
	
	private static void mergeBpmnXml(String idName,String subProcessName,String conditionExpressionName,String extensionName,String scriptName,String ruleTypeName,
			String conditionRuleDataName,Element oldProcessElement,List<Element> newElements,int i){
		Element tmpNewElement = newElements.get(i);
		String name = tmpNewElement.getName();
		// A new element without an id finds no old counterpart (a null id never matches) and is
		// left as it is. The old element is searched at any depth in the whole old process, not
		// only at the same level.
		String id = tmpNewElement.attributeValue(idName);
		if (logger.isDebugEnabled()) {
			logger.debug("element name is <{}>,ID is <{}>.", name, id);
		}
		// 按照ID去进行对比
		Element tmpOldElement = elementByID(oldProcessElement, "*", tmpNewElement.attributeValue(idName));
		if (logger.isDebugEnabled()) {
			logger.debug("tmpOldElement is {}", tmpOldElement);
		}
		// Nothing is merged unless an old element with the same id also has the same element name.
		if (BeanUtils.isNotEmpty(tmpOldElement) && tmpNewElement.getName().equals(tmpOldElement.getName())) {
			// 多实例节点与单实例节点不能合并
			if (!isSameType(tmpNewElement, tmpOldElement)) {
				// Thrown when exactly one of the two elements has
				// multiInstanceLoopCharacteristics.
				throw new BaseException(StateEnum.ERROR_BPMN_NODE_MULTI_INSTANCE_CANNOT_BE_COMBINED_WITH_A_SINGLE_INSTANCE_DELETE.getCode(), String.format(StateEnum.ERROR_BPMN_NODE_MULTI_INSTANCE_CANNOT_BE_COMBINED_WITH_A_SINGLE_INSTANCE_DELETE.getText(), tmpNewElement.attributeValue(idName)), tmpNewElement.attributeValue(idName));
			}
			// 是否是脚本节点
			if (NodeType.SCRIPTTASK.getKey().equalsIgnoreCase(tmpNewElement.getName())) {
				// For script tasks, both elements must have a script child. The old script's
				// trimmed text replaces the new one, and a blank old script becomes "null".
				Element tmpOldScriptElement = tmpOldElement.element(scriptName);
				Element tmpNewScriptElement = tmpNewElement.element(scriptName);
				tmpNewScriptElement.setText("");
				tmpNewScriptElement.addCDATA(StringUtil.isBlank(tmpOldScriptElement.getTextTrim()) ? "null" : tmpOldScriptElement.getTextTrim());
			}
			
			// 复制公共部分
			Element newExtensionElements = tmpNewElement.element(extensionName);
			// The old node's extensionElements content replaces the new node's only when the old
			// node has extensionElements; the new node must then have them too.
			Element oldExtensionElements = tmpOldElement.element(extensionName);
			if (BeanUtils.isNotEmpty(oldExtensionElements)) {
				copySubElement(newExtensionElements, oldExtensionElements);
			}
			// 条件默认表达式
			Element oldConditionExpression = tmpOldElement.element(conditionExpressionName);
			// The old conditionExpression is appended as the last child of the new element.
			if (BeanUtils.isNotEmpty(oldConditionExpression)) {
				oldConditionExpression.setParent(null);
				tmpNewElement.add(oldConditionExpression);
			}
			// 规则类型
			Attribute oldRuleType = tmpOldElement.attribute(ruleTypeName);
			if (BeanUtils.isNotEmpty(oldRuleType)) {
				// dom4j's addAttribute replaces the new element's ruleType value with the old one.
				tmpNewElement.addAttribute(oldRuleType.getName(), oldRuleType.getValue());
			}
			// 规则表达式
			Element oldConditionRuleData = tmpOldElement.element(conditionRuleDataName);
			// The old conditionRuleData element is appended the same way as conditionExpression.
			if (BeanUtils.isNotEmpty(oldConditionRuleData)) {
				oldConditionRuleData.setParent(null);
				tmpNewElement.add(oldConditionRuleData);
			}
			// 需要循环子流程为递归节点的子节点
			if (subProcessName.equals(tmpNewElement.getQName().getName())) {
				// For a subprocess, its children are merged too, using the same lookup against the
				// whole old process.
				List<Element> newSubElements = tmpNewElement.elements();
				for (int j = 0, len = newSubElements.size(); j < len; j++) {
					mergeBpmnXml(idName,subProcessName,conditionExpressionName, extensionName, scriptName, ruleTypeName, conditionRuleDataName, oldProcessElement, newSubElements, j);
				}
			}
		}
	}

	/**
	 * 判断两个节点是否一致
	 * 
	 * @Title: isSameType
	 * @param tmpNewElement 需要修改的节点
	 * @param tmpOldElement 被修改的节点
	 * @return true 表示是一样的 false 表示不是一样的
	 */
	private static boolean isSameType(Element tmpNewElement, Element tmpOldElement) {
		// Compares only whether multiInstanceLoopCharacteristics is present as a direct child, not
		// its content.
		String multiQName = "multiInstanceLoopCharacteristics";
		Element multiElemNew = tmpNewElement.element(multiQName);
		Element multiElemOld = tmpOldElement.element(multiQName);
		// True when both have it or both lack it. For example, a multi-instance new node and a
		// single-instance old node give false.
		if (BeanUtils.isEmpty(multiElemNew) && BeanUtils.isEmpty(multiElemOld) || (BeanUtils.isNotEmpty(multiElemNew) && BeanUtils.isNotEmpty(multiElemOld))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 替换bpmn文件的key和name
	 * 
	 * @Title: replaceBpmnXmlMsg
	 * @param newDefKey
	 * @param oldDefKey
	 * @param bpmDefineXmlPo
	 * @param name void
	 */
	public static void replaceBpmnXmlMsg(String newDefKey, String oldDefKey, BpmDefineXmlPo bpmDefineXmlPo, String name) {
		// Changes only the entity's bpmnXml string; nothing is saved to storage here.
		String bpmnXml = bpmDefineXmlPo.getBpmnXml();
		Document bpmnDoc = Dom4jUtil.loadXml(bpmnXml);// 节点文件
		Element bpmnRootElm = bpmnDoc.getRootElement();
		// With nodeName "process", only a direct process child of the root (or a process nested in
		// one) is found. If none has id oldDefKey, the key-inconsistent error is thrown.
		Element bpmnElm = BpmDefineXmlUtil.elementByID(bpmnRootElm, "process", oldDefKey);
		if (BeanUtils.isEmpty(bpmnElm)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_XML_KEY_INCONSISTENT.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_XML_KEY_INCONSISTENT.getText(), oldDefKey), oldDefKey);
		}
		// The id is replaced with newDefKey. The name is replaced only when a non-blank name is
		// given, so passing null keeps the current name.
		bpmnElm.remove(bpmnElm.attribute("id"));
		bpmnElm.addAttribute("id", newDefKey);
		if(StringUtil.isNotBlank(name)){
			Attribute attrName = bpmnElm.attribute("name");
			if(BeanUtils.isNotEmpty(attrName)){
				bpmnElm.remove(attrName);
			}
			bpmnElm.addAttribute("name", name);
		}
		bpmDefineXmlPo.setBpmnXml(bpmnDoc.asXML());// 新的节点文件
	}

	/**
	 * 替换def文件的key和name
	 * 
	 * @Title: replaceDefXmlMsg
	 * @param newDefKey 
	 * @param oldDefKey
	 * @param bpmDefineXmlPo
	 * @param name void
	 */
	public static void replaceDefXmlMsg(String newDefKey, String oldDefKey, BpmDefineXmlPo bpmDefineXmlPo, String name) {
		// Same as replaceBpmnXmlMsg, but reads and writes the entity's defXml.
		String defXml = bpmDefineXmlPo.getDefXml();
		Document defDoc = Dom4jUtil.loadXml(defXml);// 设置文件
		Element defRootElm = defDoc.getRootElement();
		Element defElm = BpmDefineXmlUtil.elementByID(defRootElm, "process", oldDefKey);
		if (BeanUtils.isEmpty(defElm)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_XML_KEY_INCONSISTENT.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_XML_KEY_INCONSISTENT.getText(), oldDefKey), oldDefKey);
		}
		defElm.remove(defElm.attribute("id"));
		defElm.addAttribute("id", newDefKey);
		if(StringUtil.isNotBlank(name)){
			Attribute attrName = defElm.attribute("name");
			if(BeanUtils.isNotEmpty(attrName)){
				defElm.remove(attrName);
			}
			defElm.addAttribute("name", name);
		}
		bpmDefineXmlPo.setDefXml(defDoc.asXML());// 设置文件
	}
	
	/**
	 * 处理流程节点Xml和设置Xml中的消息内容和人员范围数据
	 * 
	 * @Title: clearBoAndUser
	 * @param bpmDef
	 * @param doc void
	 */
	public static void clearBoAndUser(BpmDefinePo bpmDef, Document doc) {
		// Changes both doc and bpmDef in place. It strips form, business-object and user-selection
		// data from the process and its direct subProcess elements, then resets the user-range
		// attributes and nulls the related lists on the definition.
		Element root = doc.getRootElement();
		Element process = root.element("process");
		handleMessage(process);
		List<Element> subProcess = process.elements("subProcess");
		for (Element element : subProcess) {
			handleMessage(element);
		}
		List<BpmTaskReminderPo> reminders = bpmDef.getReminders();
		if (BeanUtils.isNotEmpty(reminders)) {
			for (BpmTaskReminderPo bpmTaskReminderPo : reminders) {
				BpmTaskSupervisePo supervise = bpmTaskReminderPo.getSupervise();
				if (BeanUtils.isNotEmpty(supervise)) {
					// Collections.EMPTY_LIST is immutable, so code that later adds to this
					// supervise user list would get UnsupportedOperationException.
					supervise.setBpmTaskSuperviseUserList(Collections.EMPTY_LIST);
				}
			}
		}
		// 处理人员
		bpmDef.setBpmUserRangePoList(null);
		// 转换属性
		clearBpmUserRangeAttribute(process);
		// 表单权限
		bpmDef.setFormRightsList(null);
		// 从表权限
		bpmDef.setBpmFormRightsList(null);
		// 流程触发
		bpmDef.setTrigerFlows(null);
		// 流程自启动
		bpmDef.setBpmAutoStart(null);
	}
	
	/**
	 * Acts only on the direct children of the given process or subProcess element. That element
	 * must have extensionElements.
	 */
	private static void handleMessage(Element process) {
		// 清除流程全局的消息
		Element extensionElements = process.element("extensionElements");
		Element boDefine = extensionElements.element("boDefine");
		if (BeanUtils.isNotEmpty(boDefine)) {
			extensionElements.remove(boDefine);
		}
		Element globalForm = extensionElements.element("globalForm");
		if (BeanUtils.isNotEmpty(globalForm)) {
			extensionElements.remove(globalForm);
		}
		Element instForm = extensionElements.element("instForm");
		if (BeanUtils.isNotEmpty(instForm)) {
			extensionElements.remove(instForm);
		}
		// When procNotify is present it must contain onEnd. The userRule children are removed from
		// each notify element, and the notify elements themselves are kept.
		Element globalPlugins = extensionElements.element("plugins");
		if (BeanUtils.isNotEmpty(globalPlugins)) {
			// 流程消息
			Element procNotify = globalPlugins.element("procNotify");
			if (BeanUtils.isNotEmpty(procNotify)) {
				Element onEnd = procNotify.element("onEnd");
				List<Element> notifys = onEnd.elements("notify");
				if (BeanUtils.isNotEmpty(notifys)) {
					for (Element notify : notifys) {
						List<Element> userRules = notify.elements("userRule");
						if (BeanUtils.isNotEmpty(userRules)) {
							for (Element userRule : userRules) {
								notify.remove(userRule);
							}
						}
					}
				}
			}	
		}
		// Every userTask here must have extensionElements and plugins. Its form and userAssign
		// settings are removed, along with notify user rules and the signSetting privilege.
		List<Element> userTasks = process.elements("userTask");
		if (BeanUtils.isNotEmpty(userTasks)) {
			for (Element taskElement : userTasks) {
				Element nodeExtensionElements = taskElement.element("extensionElements");
				Element form = nodeExtensionElements.element("form");
				nodeExtensionElements.remove(form);
				
				Element plugins = nodeExtensionElements.element("plugins");
				Element userAssign = plugins.element("userAssign");
				plugins.remove(userAssign);
				// 节点消息
				Element procNotify = plugins.element("procNotify");
				if (BeanUtils.isNotEmpty(procNotify)) {
					Element onEnd = procNotify.element("onEnd");
					List<Element> notifys = onEnd.elements("notify");
					if (BeanUtils.isNotEmpty(notifys)) {
						for (Element notify : notifys) {
							List<Element> userRules = notify.elements("userRule");
							if (BeanUtils.isNotEmpty(userRules)) {
								for (Element userRule : userRules) {
									notify.remove(userRule);
								}
							}
						}
					}
				}
				Element signSetting = nodeExtensionElements.element("signSetting");
				if (BeanUtils.isNotEmpty(signSetting)) {
					Element privilege = signSetting.element("privilege");
					signSetting.remove(privilege);
				}
			}
		}
		// When a service task has plugins, its service configuration is removed.
		List<Element> serviceTask = process.elements("serviceTask");
		if (BeanUtils.isNotEmpty(serviceTask)) {
			for (Element serviceElement : serviceTask) {
				Element nodeExtensionElements = serviceElement.element("extensionElements");
				Element plugins = nodeExtensionElements.element("plugins");
				if (BeanUtils.isNotEmpty(plugins)) {
					Element service = plugins.element("service");
					plugins.remove(service);
				}
			}
		}
		// Send tasks must have plugins here. Only the userRule children of message are removed.
		List<Element> sendTask = process.elements("sendTask");
		if (BeanUtils.isNotEmpty(sendTask)) {
			for (Element sendElement : sendTask) {
				Element nodeExtensionElements = sendElement.element("extensionElements");
				Element plugins = nodeExtensionElements.element("plugins");
				Element message = plugins.element("message");
				if (BeanUtils.isNotEmpty(message)) {
					List<Element> userRules = message.elements("userRule");
					if (BeanUtils.isNotEmpty(userRules)) {
						for (Element userRule : userRules) {
							message.remove(userRule);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 更新子流程的版本
	 * 
	 * @Title: updateNewCallActivity
	 * @param bpmDefine
	 * @param callActivityId
	 * @param callActivityDefKey
	 * @param callActivityBpmDefine
	 * @return void
	 */
	public static void updateNewCallActivity(IBpmDefine bpmDefine, String callActivityId,String callActivityDefKey ,BpmDefinePo callActivityBpmDefine){
		// Turns the fetched child definition into a new copy tied to this parent: parentDefId is
		// the parent's defId, srcDefId is the child's own defId, and it gets a fresh id, a null
		// status and the calling node id.
		callActivityBpmDefine.setParentDefId(bpmDefine.getDefId());
		callActivityBpmDefine.setSrcDefId(callActivityBpmDefine.getDefId());
		callActivityBpmDefine.setId(UniqueIdUtil.getId());
		callActivityBpmDefine.setStatus(null);
		callActivityBpmDefine.setParentNodeId(callActivityId);
		// Same key format as updateCallActivityElement, so the rewritten calledElement and this
		// copy's key agree.
		String newCallActivityDefKey = StringUtil.build(bpmDefine.getDefKey(), "_", callActivityId, "_", callActivityDefKey);
		String newCallActivityDefXml = callActivityBpmDefine.getDefXml();
		Document newCallActivityDoc = null;
		try {
			// Parsing and serializing again normalizes defXml. Malformed XML surfaces as
			// BaseException.
			newCallActivityDoc = DocumentHelper.parseText(newCallActivityDefXml);
		} catch (DocumentException e) {
			throw new BaseException(e);
		}
		callActivityBpmDefine.setDefKey(newCallActivityDefKey);
		callActivityBpmDefine.setDefXml(newCallActivityDoc.asXML());
		// bpmnXml is emptied, and the copy takes the parent's version.
		callActivityBpmDefine.setBpmnXml("");
		callActivityBpmDefine.setVersion(bpmDefine.getVersion());
		// Passing null as the name keeps the existing process name and changes only the key inside
		// the definition XML entity.
		replaceDefXmlMsg(newCallActivityDefKey, callActivityDefKey, callActivityBpmDefine.getBpmDefineXmlPo(), null);
	}
	
	/**
	 * 获取被删除了的节点
	 * 
	 * @Title: getDeletedNode
	 * @param doc 新文档
	 * @param oldDoc 旧文档
	 * @return List<Element> 旧节点中存在，但在新节点中不存在的节点
	 */
	public static List<Element> getDeletedNode(Document doc, Document oldDoc){
		// Returns elements of oldDoc whose ids are missing from doc. Example: old userTasks T1 and
		// T2, with only T1 in the new process, return [T2]. Only userTask, endEvent, callActivity
		// and subProcess are checked, so removed gateways or other node types are not reported.
		List<Element> result = new ArrayList<Element>();
		Element root = doc.getRootElement();
		// process节点
		Element process = root.element("process");
		Set<String> ids = new HashSet<String>();
		List<Element> eles = process.elements();
		if(BeanUtils.isNotEmpty(eles)){
			for (Element element : eles) {
				String id = element.attributeValue("id");
				if(StringUtil.isNotBlank(id)){
					ids.add(id);
					// subProcess节点
					if(NodeType.SUBPROCESS.getKey().equals(element.getName())){
						// Ids of subprocess children are collected one level deep, and only when
						// the subProcess itself has a non-blank id.
						List<Element> subProcess = element.elements();
						for (Element subNode : subProcess) {
							id = subNode.attributeValue("id");
							if(StringUtil.isNotBlank(id)){
								ids.add(id);
							}
						}
					}
				}
			}
		}
		Element oldRoot = oldDoc.getRootElement();
		Element oldProcess = oldRoot.element("process");
		List<Element> userTasks = oldProcess.elements("userTask");// 用户节点
		if(BeanUtils.isNotEmpty(userTasks)){
			for (Element element : userTasks) {
				if(!ids.contains(element.attributeValue("id"))){
					result.add(element);
				}
			}
		}
		List<Element> endEvents = oldProcess.elements("endEvent");// 结束节点
		if(BeanUtils.isNotEmpty(endEvents)){
			for (Element element : endEvents) {
				if(!ids.contains(element.attributeValue("id"))){
					result.add(element);
				}
			}
		}
		List<Element> callActivity = oldProcess.elements("callActivity");// 子流程节点
		if(BeanUtils.isNotEmpty(callActivity)){
			for (Element element : callActivity) {
				if(!ids.contains(element.attributeValue("id"))){
					result.add(element);
				}
			}
		}
		// A removed subProcess is returned together with all of its direct userTask children. For
		// a subProcess that was kept, only its userTask children missing from the new document are
		// returned.
		List<Element> subProcess = oldProcess.elements("subProcess");// subProcess节点
		if(BeanUtils.isNotEmpty(subProcess)){
			for (Element element : subProcess) {
				if(!ids.contains(element.attributeValue("id"))){
					result.add(element);
					List<Element> subTask = element.elements("userTask");
					for (Element task : subTask) {
						result.add(task);
					}
				} else {
					List<Element> subTask = element.elements("userTask");
					for (Element task : subTask) {
						if(!ids.contains(task.attributeValue("id"))){
							result.add(task);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Only start events are checked: one at process level and one in each direct subProcess.
	 */
	public static void checkBpmNode(Document doc) {
		Element root = doc.getRootElement();
		// process节点
		Element process = root.element("process");
		checkStartEvent(process);
	}
	
	/**
	 * 校验开始节点
	 * 
	 * @Title: checkStartEvent
	 * @param process
	 * @return void
	 */
	private static void checkStartEvent(Element process) {
		// Exactly one startEvent must sit directly under process. Zero and more than one raise
		// different errors.
		List<Element> userTasks = process.elements("startEvent");// 开始节点
		if (BeanUtils.isEmpty(userTasks)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_NODE_START_EVENT_NONE.getCode(), StateEnum.ERROR_BPMN_DEFINITION_NODE_START_EVENT_NONE.getText());
		} else if (userTasks.size() > 1) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_NODE_START_EVENT_NUM.getCode(), StateEnum.ERROR_BPMN_DEFINITION_NODE_START_EVENT_NUM.getText());
		}
		List<Element> subProcess = process.elements("subProcess");// subProcess节点
		if(BeanUtils.isNotEmpty(subProcess)){
			for (Element element : subProcess) {
				checkSubProcessStartEvent(element);
			}
		}
	}
	
	/**
	 * The same count rule applied to one subProcess. Subprocesses nested inside it are not
	 * checked.
	 */
	private static void checkSubProcessStartEvent(Element process) {
		List<Element> startEvent = process.elements("startEvent");// 开始节点个数
		if (BeanUtils.isEmpty(startEvent)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_NODE_SUBPROCESS_START_EVENT_NONE.getCode(), StateEnum.ERROR_BPMN_DEFINITION_NODE_SUBPROCESS_START_EVENT_NONE.getText());
		} else if (startEvent.size() > 1) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_NODE_SUBPROCESS_START_EVENT_NUM.getCode(), StateEnum.ERROR_BPMN_DEFINITION_NODE_SUBPROCESS_START_EVENT_NUM.getText());
		}
	}
	
	/**
	 * 清除人员范围中对应的属性
	 * 
	 * @Title: clearBpmUserRangeAttribute
	 * @param process void
	 */
	private static void clearBpmUserRangeAttribute(Element process){
		// Unlike handleMessage, this recurses into subProcess elements at every depth.
		List<Element> subProcess = process.elements("subProcess");
		if (BeanUtils.isNotEmpty(subProcess)) {
			for (Element element : subProcess) {
				clearBpmUserRangeAttribute(element);
			} 
		}
		// 用户节点
		List<Element> userTasks = process.elements("userTask");
		// Every userTask must have extensionElements and attributes, or NullPointerException
		// follows.
		for (Element userTask : userTasks) {
			clearElementUserRangeAttr(userTask);
		}
	}
	
	private static void clearElementUserRangeAttr(Element element){
		Element nodeExtensionElements = element.element("extensionElements");
		Element attributes = nodeExtensionElements.element("attributes");
		List<Element> attribute = attributes.elements("attribute");
		// jumpType is reset to JumpType.COMMON and showSelectedUsers to "N". Each found attribute
		// element must already carry a value attribute.
		Element jumpType = getAttributeElement(attribute, "jumpType");
		if (BeanUtils.isNotEmpty(jumpType)) {
			jumpType.attribute("value").setValue(JumpType.COMMON.getKey());
		}
		Element showSelectedUsers = getAttributeElement(attribute, "showSelectedUsers");
		if (BeanUtils.isNotEmpty(showSelectedUsers)) {
			showSelectedUsers.attribute("value").setValue("N");
		}
	}
	
	/**
	 * Names are compared case-insensitively, and the first match wins. Every element in the list
	 * must have a name attribute, or the filter throws NullPointerException.
	 */
	private static Element getAttributeElement(List<Element> elements, String name) {
		List<Element> targetElements = elements.stream()
				.filter(attribute ->StringUtil.isNotBlank(attribute.attribute("name").getValue()) && attribute.attribute("name").getValue().equalsIgnoreCase(name))
				.collect(Collectors.toList());
		if (BeanUtils.isNotEmpty(targetElements)) {
			return targetElements.get(0);
		}
		
		return null;
	}
}
