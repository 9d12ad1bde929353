/*
 * Static helpers for saving, copying and deploying a process definition. The validation methods
 * compare a new BPMN document with the old one, or check keys and favorites, by querying the task,
 * reminder, favorites and definition repositories, and each broken rule becomes a BaseException
 * built from a StateEnum code and formatted text. The other methods copy settings and deployment
 * results onto a BpmDefinePo, or walk dom4j element lists, descending into subProcess elements, to
 * collect node ids into sets the caller supplies. No state is kept between calls; setDeployAttr
 * deploys whatever BPMN XML the BpmDefineXmlPo holds at that moment, so a prior call to
 * replaceBpmnXmlCallActCalledElement decides which called keys get deployed.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultFieldSort;
import com.lc.ibps.bpmn.activiti.def.graph.draw.bpmn.BPMNShapType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.nat.def.DefTransform;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmFavoritesRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * bpm定义util
 */
public class BpmDefinitionXmlUtil {

	/**
	 * 验证是否删除了节点
	 *
	 * @param bpmTaskRepository
	 * @param bpmTaskReminderRepository
	 * @param bpmDefine
	 * @param doc
	 * @param oldDoc
	 */
	public static void validateDeleteedNode(BpmTaskRepository bpmTaskRepository, BpmTaskReminderRepository bpmTaskReminderRepository, IBpmDefine bpmDefine, Document doc, Document oldDoc){
		// The deleted elements come from BpmDefineXmlUtil.getDeletedNode over the new and old
		// documents; an empty list skips both checks.
		List<Element> deletedNodes = BpmDefineXmlUtil.getDeletedNode(doc, oldDoc);
		if(BeanUtils.isNotEmpty(deletedNodes)){
			// Running tasks are checked first, so a node that has live tasks reports that error
			// rather than the reference error.
			validateRunningTask(bpmTaskRepository,bpmDefine, deletedNodes);
			
			validateRefNode(bpmTaskReminderRepository, bpmDefine, deletedNodes, doc);
			
		}
	}
	
	
	
	
	/**
	 * Rejects the deletion when a deleted node's id still occurs anywhere in the new document's
	 * XML text or is the related node of a reminder configured for this definition. The text test
	 * is a plain substring match, so id Task1 counts as found when the XML contains Task10.
	 */
	private static void validateRefNode(BpmTaskReminderRepository bpmTaskReminderRepository,IBpmDefine bpmDefine,List<Element> deletedNodes,Document doc) {
		String defId = bpmDefine.getDefId();
		Set<String> nodeNames = new HashSet<String>();
		String xml = doc.asXML();
		List<String> relNodeIds = createRelNodeIds(bpmTaskReminderRepository, defId);
		for(Element element : deletedNodes){
			String nodeId = element.attributeValue("id");
			if(xml.contains(nodeId) || relNodeIds.contains(nodeId)){
				String nodeName = element.attributeValue("name");
				// Blank names fall back to the id, and the set keeps each name once.
				nodeNames.add(StringUtil.isBlank(nodeName) ? nodeId : nodeName);
			}
		}
		
		// All offending names are gathered first, so one exception lists every node, for example
		// "[Approve, Task2]".
		if(BeanUtils.isNotEmpty(nodeNames)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DISABLE_NODE_DELETION_REF.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_DISABLE_NODE_DELETION_REF.getText(), bpmDefine.getName(), nodeNames.toString()),
					bpmDefine.getName(), nodeNames.toString());
		}
	}
	
	/*
	 * 获取已被提醒配置引用节点id列表
	 */
	private static List<String> createRelNodeIds(BpmTaskReminderRepository bpmTaskReminderRepository, String defId) {
		// Collects the related node id of every reminder for defId; with no reminders the list is
		// empty and only the XML text test applies.
		List<BpmTaskReminderPo> bpmTaskReminderPos = bpmTaskReminderRepository.findByDefId(defId);
		List<String> relNodeIds  = new ArrayList<String>();
		if(BeanUtils.isNotEmpty(bpmTaskReminderPos)){
			for (BpmTaskReminderPo bpmTaskReminderPo : bpmTaskReminderPos) {
				relNodeIds.add(bpmTaskReminderPo.getRelNodeId());
			}
		}
		return relNodeIds;
	}




	/**
	 * Splits deleted nodes into call activities and other nodes. Other nodes are matched against
	 * tasks of this definition by node id; call activities are matched against tasks whose process
	 * key is their calledElement. Example: deleting userTask A and callActivity C calling "sub"
	 * fails when a task of this definition sits on A or any task of process "sub" exists.
	 */
	private static void validateRunningTask(BpmTaskRepository bpmTaskRepository,IBpmDefine bpmDefine,List<Element> deletedNode){
		String defId = bpmDefine.getDefId();
		Set<String> nodeIds = new HashSet<String>();
		Map<String,String> nodeMap = new HashMap<String, String>();
		Set<String> nodeNames = new HashSet<String>();
		Map<String,String> callKeys = new HashMap<String,String>();
		Set<String> callNodeIds = new HashSet<String>();
		for(Element element : deletedNode){
			if(NodeType.CALLACTIVITY.getKey().equals(element.getName())){
				// Keyed by calledElement so a task's process key leads back to the node id; two
				// deleted call activities calling the same key keep only the later id.
				callKeys.put(element.attributeValue("calledElement"),element.attributeValue("id"));
			}else{
				nodeIds.add(element.attributeValue("id"));
			}
			// nodeMap covers every deleted node, call activity or not, so both lookups below can
			// turn an id into a display name.
			String nodeId = element.attributeValue("id");
			String nodeName = element.attributeValue("name");
			// 如果name为空，那么id作为名称
			nodeMap.put(nodeId, StringUtil.isBlank(nodeName) ? nodeId : nodeName);
		}
		List<BpmTaskPo> tasks = new ArrayList<BpmTaskPo>();
		if(BeanUtils.isNotEmpty(nodeIds)){
			tasks = bpmTaskRepository.findByDefIdAndNodes(defId, new ArrayList<String>(nodeIds));
			// 释放空间
			nodeIds.clear();
			for(BpmTaskPo bpmTaskPo : tasks){
				nodeNames.add(nodeMap.get(bpmTaskPo.getNodeId()));
			}
		}
		
		if(BeanUtils.isNotEmpty(callKeys)){
			// These tasks are found by process key alone, not restricted to this definition's id.
			tasks = bpmTaskRepository.findByDefKey(new ArrayList<String>(callKeys.keySet()));
			for(BpmTaskPo bpmTaskPo : tasks){
				callNodeIds.add(callKeys.get(bpmTaskPo.getProcDefKey()));
				// Process key to node id to display name, for example "sub" to C to "Call Sub".
				nodeNames.add(nodeMap.get(callKeys.get(bpmTaskPo.getProcDefKey())));
			}
		}
		
		if(BeanUtils.isNotEmpty(nodeNames)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DISABLE_NODE_DELETION.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_DISABLE_NODE_DELETION.getText(), bpmDefine.getName(), nodeNames.toString()),
					bpmDefine.getName(), nodeNames.toString());
		}
		
	}
	
	

	/**
	 * Lets a selection of favorites pass only when their sort numbers run without gaps. Fewer than
	 * two ids return at once. Otherwise the current user's favorites among defIds are loaded,
	 * ordered by SN_, and each neighbouring pair is compared; sn values 3, 4, 6 fail because 6
	 * minus 4 is 2, while 3, 4, 5 pass.
	 */
	public static void validateContinuity(BpmFavoritesRepository bpmFavoritesRepository,String currentUserId,String[] defIds){
		if(defIds.length < 2){
			return;
		}
		
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("CREATE_BY_", currentUserId, currentUserId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("DEF_ID_", defIds, defIds, QueryOP.IN);
		// No page is set, so the gap check sees the query's whole result rather than a slice.
		queryFilter.setPage(null);
		
		DefaultFieldSort sort = new DefaultFieldSort("SN_");
		List<FieldSort> sortList = new ArrayList<FieldSort>();
		sortList.add(sort);
		queryFilter.setFieldSortList(sortList);
		
		List<BpmFavoritesPo> list = bpmFavoritesRepository.query(queryFilter);
		
		int length = list.size();
		for(int i = 0; i < length; i++){
			int j = i + 1;
			// Only a difference above 1 fails; equal sn values give 0 and pass.
			if((j < length) && (list.get(j).getSn() - list.get(i).getSn() > 1)){
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SELECT_CONTINUOUS_DATA.getCode(),
						StateEnum.ERROR_BPMN_DEFINITION_SELECT_CONTINUOUS_DATA.getText());
			}
		}
	}
	
	
	/**
	 * Checks a copy request: newDefKey must not already name a definition, and oldDefId must exist
	 * together with its XML record. The key lookup runs between setForUpdate and removeForUpdate,
	 * and the returned definition is the old one, loaded with its XML.
	 */
	public static BpmDefinePo validation(BpmDefineRepository bpmDefineRepository,String oldDefId,String newDefKey){
		bpmDefineRepository.setForUpdate();
		BpmDefinePo vBpmDefinePo = bpmDefineRepository.getByDefKey(newDefKey, false);
		bpmDefineRepository.removeForUpdate();
		if(BeanUtils.isNotEmpty(vBpmDefinePo)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_EXISTED.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_EXISTED.getText(), newDefKey),
					newDefKey);
		}
		
		BpmDefinePo bpmDefinePo = bpmDefineRepository.getByDefId(oldDefId, true);
		
		if(BeanUtils.isEmpty(bpmDefinePo) || BeanUtils.isEmpty(bpmDefinePo.getBpmDefineXmlPo())){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_NOT_EXIST.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_NOT_EXIST.getText(), oldDefId),
					oldDefId);
		}
		return bpmDefinePo;
	}
	
	/**
	 * Renames the default namespace attribute to xns and task elements to userTask, for example
	 * `<task id="a">` becomes `<userTask id="a">` and `</task>` becomes `</userTask>`.
	 */
	public static String transXmlns(String defXml){
		return defXml.replaceAll("xmlns=\"","xns=\"").replaceAll("<task","<userTask").replaceAll("</task","</userTask");
	}
	
	/**
	 * 并行网关，包容网关不能只有一个分支。
	 * 并行网关，包容网关的分支必须有开始和结束的分支。
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public static void gatewayValidate(String data){
		
		// Reads the "nodes" array from the JSON design data and collects the non-empty gatewayType
		// attribute of each parallelGateway node. Exactly one collected type fails the first
		// check; otherwise a non-empty list must contain fork or start and also join or end.
		// Example: [fork, join] passes, [fork] fails the count check, [fork, fork] fails the
		// start-and-end check.
		List<Map<String,Object>> nodes = (List<Map<String,Object>>)JacksonUtil.get(data, "nodes");
		List<String> parallelGatewayType = new ArrayList<String>();
		List<String> inclusiveGatewayType = new ArrayList<String>();
		Map<String,Object> attributesMap =null;
		
		for(Map<String, Object> node : nodes){
			attributesMap =(Map<String, Object>) node.get("attributes");
			
			if("parallelGateway".equals((String)node.get("node_type")) && BeanUtils.isNotEmpty(attributesMap.get("gatewayType"))){
				parallelGatewayType.add((String)attributesMap.get("gatewayType"));
			}
		}
		
		if(parallelGatewayType.size() == 1 || inclusiveGatewayType.size() == 1){
			throw new BaseException(StateEnum.ERROR_BPMN_PARALLEL_INCLUSIVE_MINIMAL_TWO.getCode(),StateEnum.ERROR_BPMN_PARALLEL_INCLUSIVE_MINIMAL_TWO.getText());
		}
		
		if(parallelGatewayType.size() > 0 && 
				(!(parallelGatewayType.contains("fork") || parallelGatewayType.contains("start")) ||
				!(parallelGatewayType.contains("join") || parallelGatewayType.contains("end")))){
			throw new BaseException(StateEnum.ERROR_BPMN_PARALLEL_INCLUSIVE_HAVE_START_AND_END.getCode(),StateEnum.ERROR_BPMN_PARALLEL_INCLUSIVE_HAVE_START_AND_END.getText());
		}
		
	}

	/**
	 * 替换BPMN XML中的子流程标识
	 * @param bpmDefineRepository
	 * @param newDefKey
	 * @param oldDefKey
	 * @param bpmDefineXmlPo
	 */
	public static void replaceBpmnXmlCallActCalledElement(BpmDefineRepository bpmDefineRepository, String newDefKey, String oldDefKey, BpmDefineXmlPo bpmDefineXmlPo){
		// Only callActivity elements directly under process are visited. Each must carry a
		// calledElement naming an existing definition, else the call stops with an exception and
		// the XML record is left unchanged.
		String bpmnXml = bpmDefineXmlPo.getBpmnXml();
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element rootElement = doc.getRootElement();
		Element processElement = rootElement.element("process");
		List<Element> callActivitys = processElement.elements("callActivity");
		if (BeanUtils.isNotEmpty(callActivitys)) {
			for (Element callActivity : callActivitys) {
				String callActivityDefKey =  callActivity.attributeValue("calledElement");
				if(StringUtil.isBlank(callActivityDefKey)){
					throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_BINDING.getCode(),
							String.format(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_BINDING.getText()));
				}
				//验证该子节点流程是否存在
				BpmDefinePo callActivityBpmDefine = bpmDefineRepository.getByDefKey(callActivityDefKey, true);
				if(BeanUtils.isEmpty(callActivityBpmDefine)){
					throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_NOT_EXIST.getCode(),
							String.format(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_NOT_EXIST.getText(), callActivityDefKey),
							callActivityDefKey);
				}
				// Every occurrence of oldDefKey inside the called key becomes newDefKey: with old
				// "leave" and new "leave2", "leave_sub" becomes "leave2_sub", and a key without
				// "leave" stays as it is.
				String newCallActivityDefKey = callActivityDefKey.replace(oldDefKey, newDefKey);
				callActivity.remove(callActivity.attribute("calledElement"));
				callActivity.addAttribute("calledElement",newCallActivityDefKey);
				
			}
		}
		// The edited document is written back as text; the caller persists the record.
		bpmDefineXmlPo.setBpmnXml(doc.asXML());
	}
	
	
	
	public static void setDeployAttr(NatProDefineService natProDefineService, String newDefKey, BpmDefinePo bpmDefinePo, String newDefId, BpmDefineXmlPo bpmDefineXmlPo, String uid){
		String deployId =null ;
		String bpmnDefId =null;
		try {
			// Deploys the XML currently held by bpmDefineXmlPo under the definition name, then
			// resolves the engine definition id from the deployment id.
			deployId = natProDefineService.deploy("",
					bpmDefinePo.getName(),
					bpmDefineXmlPo.getBpmnXml());
			bpmnDefId =natProDefineService.getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			// Only an UnsupportedEncodingException is turned into the release error here.
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_RELEASE.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_RELEASE.getText(), newDefKey),
					newDefKey);
		}
		// A freshly deployed copy always starts at version 1.
		setDraftAttr(bpmDefinePo,newDefId,deployId,bpmnDefId,uid,1);
	}
	
	/**
	 * Marks the definition as the main version with the given ids and version, records uid and the
	 * current time as creator, and clears the update fields so the record reads as newly created.
	 */
	public static void setDraftAttr(BpmDefinePo bpmDefinePo, String newDefId, String deployId, String bpmnDefId, String uid,int version){
		bpmDefinePo.setBpmnDefId(bpmnDefId);
		bpmDefinePo.setBpmnDeployId(deployId);
		bpmDefinePo.setMainDefId(newDefId);
		bpmDefinePo.setVersion(version);
		bpmDefinePo.setIsMain("Y");
		bpmDefinePo.setCreateBy(uid);
		bpmDefinePo.setCreateTime(new Date());
		
		bpmDefinePo.setUpdateBy(null);
		bpmDefinePo.setUpdateTime(null);
	}
	
	
	/**
	 * 获取属性值
	 * @param attrs
	 * @param key
	 * @return
	 */
	public static String getAttrValue(List<Attribute> attrs, String key) {
		// The first attribute with a matching name wins, even when its value is null. Only when no
		// attribute has the name do testStatus default to "test" and status to "deploy"; any other
		// missing key gives null.
		for (Attribute attr : attrs) {
			if (key.equals(attr.getName())) {
				return attr.getValue();
			}
		}
		if ("testStatus".equals(key)) {
			return "test";
		}
		if ("status".equals(key)) {
			return "deploy";
		}
		return null;
	}
	
	
	/**
	 * 更新除表单以外的信息
	 * @param attrs
	 * @param po
	 */
	public static void updateOtherInfo(List<Attribute> attrs, BpmDefinePo po){
		if (BeanUtils.isEmpty(attrs)) {
			return;
		}		
		// Runs only for a non-empty list, and then replaces desc even when no description
		// attribute exists, leaving it null.
		po.setDesc(getAttrValue(attrs, "description"));	
	}
	
	
	public static void updateBoInfo(BpmDefineSetting setting,BpmDefinePo po){
		// setting.getGlobal() must be non-null; a missing BO leaves boCode and boVersion as they
		// were.
		ProcBoDefine boDefine = setting.getGlobal().getBo();
		if (BeanUtils.isEmpty(boDefine)) {
			return;
		}
		po.setBoCode(boDefine.getKey());
		po.setBoVersion(boDefine.getVersion());
	}
	
	/**
	 * 更新状态、测试状态
	 * @param attrs
	 * @param po
	 */
	public static void updateStatusTestStatus(List<Attribute> attrs, BpmDefinePo po){
		if (BeanUtils.isEmpty(attrs)) {
			return;
		}
		// testStatus is always replaced, falling back to "test" when absent.
		po.setTestStatus(getAttrValue(attrs, "testStatus"));
		
		// 发布的时候，已经更改了发布状态，这个地方就不要在再给默认值了。
		if(StringUtil.isBlank(po.getStatus())){
			po.setStatus(getAttrValue(attrs, "status"));
		}
	}
	
	
	public static void updateIconSetting(BpmDefinePo po,String icon,String iconBgColor){
		//批量设置时，在解析完所有的属性后设置图标属性
		po.setIcon(icon);
		// Called after all other attributes are parsed, so these values are the last ones written.
		po.setIconBgColor(iconBgColor);
	}
	
	/**
	 * set Version
	 * @param bpmDefineRepository
	 * @param bpmDef
	 */
	public static void setVersion(BpmDefineRepository bpmDefineRepository,BpmDefinePo bpmDef){
		// Draft definitions keep the version they already carry; all others take the repository's
		// maximum version for their defKey.
		bpmDef.setIsMain("Y");
		// 更新时需要查询出最大的版本号
		if (!"draft".equals(bpmDef.getStatus())) {
			Integer maxVersion = bpmDefineRepository.getMaxVersion(bpmDef.getDefKey());
			bpmDef.setVersion(maxVersion);
		}
	}
	

	
	/**
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 */
	public static void resolveTrigerFlows(String idAttrName, List<Element> newElements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		
		// Adds every non-blank id to nodeIdSetAll and the ids of userTask and signTask elements to
		// nodeIdSet, recursing into the children of subProcess elements. Both outputs are sets, so
		// repeated visits add each id once.
		for (int i = 0, len = newElements.size(); i < len; i++) {
			Element tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			if (StringUtil.isNotBlank(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			if (NodeType.USERTASK.getKey().equals(nodeType) || NodeType.SIGNTASK.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				for (int j = 0, jlen = newSubElements.size(); j < jlen; j++) {
					resolveTrigerFlows(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet);
				}
			}
		}
	}
	
	/**
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 */
	public static void resolveReminders(String idAttrName, List<Element> newElements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		// Same traversal as resolveTrigerFlows: every non-blank id goes to nodeIdSetAll, userTask
		// and signTask ids to nodeIdSet, and subProcess children are searched recursively.
		for (int i = 0, len = newElements.size(); i < len; i++) {
			Element tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			if (StringUtil.isNotBlank(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			if (NodeType.USERTASK.getKey().equals(nodeType) || NodeType.SIGNTASK.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				for (int j = 0, jlen = newSubElements.size(); j < jlen; j++) {
					resolveReminders(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet);
				}
			}
		}
	}
	
	/**
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 */
	public static void resolveFormRights(String idAttrName, List<Element> newElements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		
		// Same traversal again for form rights: all non-blank ids into nodeIdSetAll, user and sign
		// task ids into nodeIdSet, subProcess children searched recursively.
		for (int i = 0, len = newElements.size(); i < len; i++) {
			Element tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			if (StringUtil.isNotBlank(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			if (NodeType.USERTASK.getKey().equals(nodeType) || NodeType.SIGNTASK.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				for (int j = 0, jlen = newSubElements.size(); j < jlen; j++) {
					resolveFormRights(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet);
				}
			}
		}
	}
	
	/**
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSet
	 */
	public static void resolveUserRange(String idAttrName, List<Element> newElements, Set<String> nodeIdSet) {
		
		// Collects only userTask and signTask ids into nodeIdSet, with no set of all ids,
		// recursing into subProcess children.
		for (int i = 0, len = newElements.size(); i < len; i++) {
			Element tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			if (NodeType.USERTASK.getKey().equals(nodeType) || NodeType.SIGNTASK.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				for (int j = 0, jlen = newSubElements.size(); j < jlen; j++) {
					resolveUserRange(idAttrName, newSubElements, nodeIdSet);
				}
			}
		}
	}
	
	/**
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSet
	 */
	public static void resolveActionSetting(String idAttrName, List<Element> newElements, Set<String> nodeIdSet) {
		
		// Like resolveUserRange but start and end events also count, so action settings can be
		// attached to them.
		for (int i = 0, len = newElements.size(); i < len; i++) {
			Element tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			if (NodeType.USERTASK.getKey().equals(nodeType) || NodeType.SIGNTASK.getKey().equals(nodeType) || BPMNShapType.START_EVENT.getKey().equals(nodeType) 
					|| BPMNShapType.END_EVENT.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				for (int j = 0, jlen = newSubElements.size(); j < jlen; j++) {
					resolveActionSetting(idAttrName, newSubElements, nodeIdSet);
				}
			}
		}
	}
	
	
	/**
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param nodeCallActivityMap
	 */
	public static void resolveCallActivity(String idAttrName, List<Element> newElements, Set<String> nodeIdSetAll,
			Set<String> nodeIdSet, Map<String, String> nodeCallActivityMap) {
		
		// Collects call activity ids into nodeIdSet and maps each to its calledElement; every
		// non-blank id goes to nodeIdSetAll, and subProcess children are searched recursively. A
		// repeated id keeps the last calledElement seen.
		for (int i = 0, len = newElements.size(); i < len; i++) {
			Element tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			if (StringUtil.isNotBlank(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			if (NodeType.CALLACTIVITY.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
				nodeCallActivityMap.put(nodeId, tmpNewElement.attributeValue("calledElement"));
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				for (int j = 0, jlen = newSubElements.size(); j < jlen; j++) {
					resolveCallActivity(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);
				}
			}
		}
	}


	public static boolean isAvailable(IBpmDefine bpmDefine) {
		// A definition is usable only when it is non-null and its name, key and design XML are all
		// non-blank.
		if ((bpmDefine != null) 
				&& !StringUtil.isBlank(bpmDefine.getName())
				&& !StringUtil.isBlank(bpmDefine.getDefKey())
				&& !StringUtil.isBlank(bpmDefine.getDefXml())) {
			return true;
		}
		return false;
	}
	
	
	public static boolean isNotAvailable(IBpmDefine bpmDefine) {
		return !isAvailable(bpmDefine);
	}
	
	/*****
	 * 原设计文件转换为 bpmnxml
	 * @param natProDefineService
	 * @param bpmDefine
	 * @return
	 */
	public static String convertBpmnXmlByDesignFile(NatProDefineService natProDefineService, IBpmDefine bpmDefine) {
		// Any failure during conversion is printed and swallowed, so callers receive "" instead of
		// an exception and must test for an empty result.
		String bpmnXml = "";
		try {
			DefTransform trans = natProDefineService.getDefTransform();
			bpmnXml = trans.convert(bpmDefine.getDefKey(), bpmDefine.getName(), bpmDefine.getDefXml());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bpmnXml;
	}
	

}
