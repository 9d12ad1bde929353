package com.lc.ibps.bpmn.core.xml;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.core.xml.element.Definitions;
import com.lc.ibps.bpmn.core.xml.element.FlowElement;
import com.lc.ibps.bpmn.core.xml.element.ObjectFactory;
import com.lc.ibps.bpmn.core.xml.element.SubProcess;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * BPMN XML 工具：把 BPMN 2.0 XML 解组为 {@link Definitions}，取流程和流程元素。
 * <p>
 * 设计器的 XML 可能不带命名空间（默认命名空间被改名），没有命名空间的元素按 BPMN MODEL 命名空间读取。
 */
public class BpmnXmlUtil {

	private static volatile JAXBContext context;

	private BpmnXmlUtil() {
	}

	private static JAXBContext getContext() throws JAXBException {
		if (context == null) {
			synchronized (BpmnXmlUtil.class) {
				if (context == null) {
					context = JAXBContext.newInstance(ObjectFactory.class);
				}
			}
		}
		return context;
	}

	/**
	 * 解析 BPMN XML
	 * 
	 * @param xml
	 * @return Definitions
	 */
	public static Definitions getDefinitionsByXml(String xml) {
		Object result = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();

			DefaultNamespaceFilter filter = new DefaultNamespaceFilter(ObjectFactory.BPMN_NS);
			filter.setParent(reader);
			UnmarshallerHandler handler = getContext().createUnmarshaller().getUnmarshallerHandler();
			filter.setContentHandler(handler);
			filter.parse(new InputSource(new StringReader(xml)));
			result = handler.getResult();
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML.getText(), e), e);
		}
		if (result instanceof JAXBElement) {
			result = ((JAXBElement<?>) result).getValue();
		}
		if (!(result instanceof Definitions)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML_NOT_FOUND_TAG.getCode(),
					StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML_NOT_FOUND_TAG.getText());
		}
		return (Definitions) result;
	}

	/**
	 * 取第一个流程，没有返回null
	 * 
	 * @param definitions
	 * @return
	 */
	public static com.lc.ibps.bpmn.core.xml.element.Process getProcess(Definitions definitions) {
		if (definitions == null || definitions.getProcess().isEmpty()) {
			return null;
		}
		return definitions.getProcess().get(0);
	}

	/**
	 * 流程元素按ID组成的映射（按文档顺序），内嵌子流程中的元素也在其中
	 * 
	 * @param flowElements
	 * @return
	 */
	public static Map<String, FlowElement> getFlowElementMap(List<JAXBElement<? extends FlowElement>> flowElements) {
		Map<String, FlowElement> map = new LinkedHashMap<String, FlowElement>();
		putFlowElements(map, flowElements);
		return map;
	}

	private static void putFlowElements(Map<String, FlowElement> map, List<JAXBElement<? extends FlowElement>> flowElements) {
		if (flowElements == null) {
			return;
		}
		for (JAXBElement<? extends FlowElement> element : flowElements) {
			FlowElement flowElement = element.getValue();
			if (flowElement == null) {
				continue;
			}
			map.put(flowElement.getId(), flowElement);
			if (flowElement instanceof SubProcess) {
				putFlowElements(map, ((SubProcess) flowElement).getFlowElement());
			}
		}
	}

	/**
	 * 把没有命名空间的元素放到指定命名空间下
	 */
	private static class DefaultNamespaceFilter extends XMLFilterImpl {

		private final String namespace;

		DefaultNamespaceFilter(String namespace) {
			this.namespace = namespace;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			super.startElement(uri == null || uri.isEmpty() ? namespace : uri, localName, qName, atts);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri == null || uri.isEmpty() ? namespace : uri, localName, qName);
		}
	}
}
