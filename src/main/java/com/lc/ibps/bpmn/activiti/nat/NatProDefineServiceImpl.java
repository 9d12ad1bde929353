/*
 * Wraps the Activiti repository. deploy stores a BPMN string as one resource with validation
 * turned off, and getProcessDefinitionIdByDeployId finds the definition it produced. writeDefXml
 * overwrites the stored bytes in place and then evicts the engine caches. convert rewrites
 * designer XML with dom4j into deployable BPMN: it fixes namespaces, sets the process id and name
 * and the executable flag, and adds extension elements, a default skipFirstNode attribute, groovy
 * script format and multi-instance variables. getDefTransform returns this same bean, so one
 * object serves both interfaces.
 */
package com.lc.ibps.bpmn.activiti.nat;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.nat.def.DefTransform;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;

/**
 * 引擎的流程定义服务：发布、改写已发布的 BPMN，以及设计器 XML 到可发布 BPMN 的转换。
 */
@Service
public class NatProDefineServiceImpl implements NatProDefineService, DefTransform {

	public static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";
	public static final String BPM_NS = "http://www.bpmhome.cn/bpm";
	public static final String ACTIVITI_NS = "http://activiti.org/bpmn";
	public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * The engine parses resources ending in .bpmn20.xml or .bpmn as process definitions, so the
	 * suffix is what makes a deployment yield a definition.
	 */
	private static final String RESOURCE_SUFFIX = ".bpmn20.xml";

	/** 需要 extensionElements 的流程节点 */
	private static final String[] FLOW_NODES = { "startEvent", "endEvent", "userTask", "task", "serviceTask", "scriptTask",
			"sendTask", "receiveTask", "manualTask", "businessRuleTask", "callActivity", "subProcess", "exclusiveGateway",
			"parallelGateway", "inclusiveGateway", "eventBasedGateway", "intermediateCatchEvent", "intermediateThrowEvent",
			"boundaryEvent" };

	private RepositoryService repositoryService;
	private ProcessEngineConfigurationImpl processEngineConfiguration;
	private DataSource dataSource;

	@Autowired
	@Lazy
	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	@Autowired
	@Lazy
	public void setProcessEngineConfiguration(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public String deploy(String category, String name, String bpmnXml) throws UnsupportedEncodingException {
		// A blank or null name produces the resource "process.bpmn20.xml".
		byte[] bytes = bpmnXml.getBytes("UTF-8");
		Deployment deployment = repositoryService.createDeployment()
				.name(name)
				.category(category)
				.addInputStream(resourceName(name), new ByteArrayInputStream(bytes))
				.disableSchemaValidation()
				.disableBpmnValidation()
				.deploy();
		return deployment.getId();
	}

	private String resourceName(String name) {
		String base = name == null || name.trim().isEmpty() ? "process" : name.trim();
		return base + RESOURCE_SUFFIX;
	}

	@Override
	public String getProcessDefinitionIdByDeployId(String deployId) {
		// singleResult expects at most one definition per deployment; null is returned when there
		// is none.
		ProcessDefinition definition = repositoryService.createProcessDefinitionQuery().deploymentId(deployId).singleResult();
		return definition == null ? null : definition.getId();
	}

	/**
	 * 改写发布资源的内容（ACT_GE_BYTEARRAY.BYTES_），并清除引擎的定义缓存，下次使用时引擎重新解析。
	 */
	@Override
	public void writeDefXml(String deployId, String bpmnXml) {
		if (deployId == null || bpmnXml == null) {
			return;
		}
		byte[] bytes;
		try {
			bytes = bpmnXml.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		// Every BPMN-named resource of the deployment receives the same new bytes.
		jdbcTemplate.update("UPDATE ACT_GE_BYTEARRAY SET BYTES_ = ? WHERE DEPLOYMENT_ID_ = ? AND (NAME_ LIKE ? OR NAME_ LIKE ?)",
				bytes, deployId, "%.bpmn20.xml", "%.bpmn");
		// The caches are evicted after the update so the engine reparses the new XML; without
		// this, the cached definition would keep being used.
		List<ProcessDefinition> definitions = repositoryService.createProcessDefinitionQuery().deploymentId(deployId).list();
		DeploymentManager deploymentManager = processEngineConfiguration.getDeploymentManager();
		for (ProcessDefinition definition : definitions) {
			deploymentManager.getProcessDefinitionCache().remove(definition.getId());
			if (deploymentManager.getBpmnModelCache() != null) {
				deploymentManager.getBpmnModelCache().remove(definition.getId());
			}
		}
	}

	@Override
	public DefTransform getDefTransform() {
		return this;
	}

	// ------------------------------------------------------------------ DefTransform

	/**
	 * 设计器 XML（默认命名空间已被改名为 xns）转换为可发布的 BPMN 2.0 XML。
	 */
	@Override
	public String convert(String defKey, String name, String defXml) throws Exception {
		Document doc = DocumentHelper.parseText(defXml);
		Element root = doc.getRootElement();
		Namespace bpmnNs = Namespace.get(BPMN_NS);

		// 1. 无命名空间的元素放入 BPMN 命名空间，去掉改名后的 xns
		moveToNamespace(root, bpmnNs);
		Attribute xns = root.attribute("xns");
		if (xns != null) {
			root.remove(xns);
		}
		// 2. 命名空间声明
		ensureNamespace(root, "bpm", BPM_NS);
		ensureNamespace(root, "activiti", ACTIVITI_NS);
		ensureNamespace(root, "xsi", XSI_NS);
		// A default targetNamespace is added only when the document has none.
		if (root.attribute("targetNamespace") == null) {
			root.addAttribute("targetNamespace", "http://www.bpmhome.cn");
		}

		List<Element> processes = children(root, "process");
		for (int i = 0; i < processes.size(); i++) {
			Element process = processes.get(i);
			// 3. 流程 id、名称、可执行
			if (i == 0) {
				process.addAttribute("id", defKey);
				if (name != null) {
					process.addAttribute("name", name);
				}
			}
			process.addAttribute("isExecutable", "true");
			// 4. 扩展元素
			Element ext = ensureExtensionElements(process);
			// 5. 默认属性 skipFirstNode
			ensureSkipFirstNode(ext);
			prepareFlowElements(process);
		}
		return doc.asXML();
	}

	private void prepareFlowElements(Element container) {
		// The loop iterates over a copy because ensureExtensionElements inserts into the element's
		// content.
		for (Element el : new ArrayList<Element>(container.elements())) {
			String type = el.getName();
			if (!isFlowNode(type)) {
				continue;
			}
			ensureExtensionElements(el);
			// 6. 脚本任务用 groovy
			if ("scriptTask".equals(type) && el.attribute("scriptFormat") == null) {
				el.addAttribute("scriptFormat", "groovy");
			}
			// 7. 多实例（会签）：集合变量、元素变量（解析前处理器同样设置）
			Element mi = el.element("multiInstanceLoopCharacteristics");
			if (mi != null && ("userTask".equals(type) || "callActivity".equals(type))) {
				// The collection variable is "signUsers_" plus the node id, for example
				// "signUsers_Task1", and the element variable is assignee; existing values are
				// overwritten.
				mi.addAttribute(QName.get("collection", Namespace.get("activiti", ACTIVITI_NS)), "signUsers_" + el.attributeValue("id"));
				mi.addAttribute(QName.get("elementVariable", Namespace.get("activiti", ACTIVITI_NS)), "assignee");
			}
			// Only subProcess is descended into, so nodes nested in other elements are not
			// prepared.
			if ("subProcess".equals(type)) {
				prepareFlowElements(el);
			}
		}
	}

	private boolean isFlowNode(String type) {
		for (String node : FLOW_NODES) {
			if (node.equals(type)) {
				return true;
			}
		}
		return false;
	}

	private void moveToNamespace(Element el, Namespace ns) {
		// Only elements without a namespace are moved; already-namespaced elements keep theirs,
		// but their children are still visited.
		if (el.getNamespaceURI() == null || el.getNamespaceURI().isEmpty()) {
			el.setQName(QName.get(el.getName(), ns));
		}
		for (Element child : el.elements()) {
			moveToNamespace(child, ns);
		}
	}

	private void ensureNamespace(Element root, String prefix, String uri) {
		// An existing declaration for the prefix is kept even if it points to a different URI.
		Namespace ns = root.getNamespaceForPrefix(prefix);
		if (ns == null) {
			root.addNamespace(prefix, uri);
		}
	}

	private List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Element el : parent.elements()) {
			if (name.equals(el.getName())) {
				list.add(el);
			}
		}
		return list;
	}

	/** extensionElements 放在 documentation 之后、其他子元素之前 */
	private Element ensureExtensionElements(Element parent) {
		Element ext = parent.element("extensionElements");
		if (ext != null) {
			return ext;
		}
		ext = DocumentHelper.createElement(QName.get("extensionElements", Namespace.get(BPMN_NS)));
		List<Node> content = parent.content();
		int index = 0;
		// The index counts all content nodes, including text. For [text, documentation, text,
		// userTask], the index becomes 2, so the new element goes right after documentation; with
		// no documentation it goes first.
		for (int i = 0; i < content.size(); i++) {
			Node node = content.get(i);
			if (node instanceof Element && "documentation".equals(((Element) node).getName())) {
				index = i + 1;
			}
		}
		content.add(index, ext);
		return ext;
	}

	private void ensureSkipFirstNode(Element ext) {
		// When absent, the attributes container is created in the bpm namespace. An existing
		// skipFirstNode entry is kept whatever its value; otherwise one is added with value false.
		Element attributes = ext.element("attributes");
		if (attributes == null) {
			attributes = ext.addElement(QName.get("attributes", Namespace.get("bpm", BPM_NS)));
		}
		for (Element attr : attributes.elements("attribute")) {
			if ("skipFirstNode".equals(attr.attributeValue("name"))) {
				return;
			}
		}
		Element attr = attributes.addElement(QName.get("attribute", Namespace.get("bpm", BPM_NS)));
		attr.addAttribute("name", "skipFirstNode");
		attr.addAttribute("value", "false");
	}
}
