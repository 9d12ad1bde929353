/*
 * Turns node-executor JSON into identity lists keyed by node id, and finds the delegates (agents)
 * standing in for a set of executors. It also turns identities into qualified-executor JSON text
 * or objects, and recomputes a node's executors for a process instance. Agent lookup always runs
 * the same chain: the extract service expands identities into user maps, BpmAgentValidator finds
 * agents for the definition key and filters them with the variables, and each agent's agenter ids
 * become identities. Service beans are fetched from AppUtil on every call, and no state is kept
 * between calls.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.helper.BpmAgentValidator;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BpmIdentityUtil {

	/**
	 * 解析所有的节点执行人。
	 *
	 * @param executors
	 * @return
	 */
	public static Map<String,List<BpmIdentity>> getBpmIdentity(String executors) {
		Map<String,List<BpmIdentity>> map=new HashMap<String,List<BpmIdentity>>();
		// Blank input yields an empty, mutable map rather than null.
		if(StringUtil.isEmpty(executors)) return map;

		List<Map> jsonArray=JacksonUtil.getDTOList(executors, Map.class);

		if(BeanUtils.isEmpty(jsonArray)){
			return map;
		}

		for (Map jsonNode : jsonArray) {
			// Array entries lacking either "nodeId" or "executors" are skipped without error.
			if(!(jsonNode.containsKey("nodeId")&&jsonNode.containsKey("executors"))) continue;
			String nodeId= MapUtil.getString(jsonNode,"nodeId");

			List<Map> users = (List<Map>) jsonNode.get("executors"); //节点执行人
			if(BeanUtils.isEmpty(users)) continue;

			List<BpmIdentity> userList=new ArrayList<>();
			for (Map user : users) {
				// Executors missing any of "id", "name" or "type" are dropped silently.
				if(user.containsKey("id") && user.containsKey("name") && user.containsKey("type")){
					DefaultBpmIdentity bpmInentity=new DefaultBpmIdentity(MapUtil.getString(user,"id"),MapUtil.getString(user,"name"),MapUtil.getString(user,"type"));
					// A "party" executor needs a group type: {"id":"1","name":"A","type":"party"}
					// is dropped, while the same entry with "groupType":"org" is kept.
					if("party".equals(MapUtil.getString(user,"type")) && !user.containsKey("groupType")){
						continue;
					}
					bpmInentity.setGroupType(MapUtil.getString(user,"groupType"));
					userList.add(bpmInentity);
				}
			}

			// Nodes whose executors were all dropped get no key at all, so callers see a missing
			// node rather than an empty list. A later entry with the same nodeId replaces an
			// earlier one.
			if(BeanUtils.isNotEmpty(userList))
				map.put(nodeId, userList);
		}

		return map;
	}

	/**
	 * 根据节点执行人获取代理信息
	 * @param identityList
	 * @param procDefKey
	 * @return
	 */
	public static Map<String,List<BpmIdentity>> buildAgentIdentityMap( List<BpmIdentity> identityList,String procDefKey,Map<String, Object> vars){
		Map<String,List<BpmIdentity>> map = new HashMap<String,List<BpmIdentity>>();

		BpmIdentityExtractService bpmIdentExtractService = AppUtil.getBean(BpmIdentityExtractService.class);

		List<Map<String,String>> userList = bpmIdentExtractService.extractUser(identityList);
		if(BeanUtils.isEmpty(userList)){
			return map;
		}
		List<BpmAgentPo> bpmAgentList=BpmAgentValidator.findAgents(procDefKey, userList);
		// Only agents that pass validation against the process variables are turned into
		// identities below.
		bpmAgentList=BpmAgentValidator.validateAgent(bpmAgentList, vars);

		if(BeanUtils.isEmpty(bpmAgentList)){
			return map;
		}

		List<BpmIdentity> agentIdentityList = null;
		String userid = null;
		String agentType = null;
		List<BpmAgentConditionPo> bpmAgentConditionPoList = null;
		BpmIdentity bpmInentity = null;
		for (BpmAgentPo bpmAgent : bpmAgentList) {
			agentType = bpmAgent.getAgentType();
			// The result is keyed by delegator id. The list is created and registered before the
			// agent type is checked, so a delegator whose agent has an unrecognised type still
			// ends up with an empty list.
			agentIdentityList = map.get(bpmAgent.getDelegatorId());
			if(BeanUtils.isEmpty(agentIdentityList)){
				agentIdentityList = new ArrayList<BpmIdentity>();
				map.put(bpmAgent.getDelegatorId(), agentIdentityList);
			}
			if(BpmAgentPo.AGENT_TYPE_ALL.equals(agentType)||BpmAgentPo.AGENT_TYPE_PART.equals(agentType)){
				userid = bpmAgent.getAgenterId();
				bpmInentity = DefaultBpmIdentity.getIdentityByUserId(userid);
				// Duplicates are suppressed through BpmIdentity equality, so one agenter serving
				// two agents of the same delegator appears once.
				if(!agentIdentityList.contains(bpmInentity)){
					agentIdentityList.add(bpmInentity);
				}
			}else if(BpmAgentPo.AGENT_TYPE_CONDITION.equals(agentType)){
				bpmAgentConditionPoList = bpmAgent.getBpmAgentConditionPoList();
				// A condition-type agent contributes every agenter in its condition list.
				for(BpmAgentConditionPo  bpmAgentConditionPo : bpmAgentConditionPoList){
					userid = bpmAgentConditionPo.getAgenterId();
					bpmInentity = DefaultBpmIdentity.getIdentityByUserId(userid);
					if(!agentIdentityList.contains(bpmInentity)){
						agentIdentityList.add(bpmInentity);
					}
				}
			}
		}
		return map;
	}

	/**
	 * 根据节点执行人获取代理人列表
	 * @param identityList
	 * @param procDefKey
	 * @return
	 */
	public static List<BpmIdentity> buildAgentIdentityList( List<BpmIdentity> identityList,String procDefKey,Map<String, Object> vars){

		BpmIdentityExtractService bpmIdentExtractService = AppUtil.getBean(BpmIdentityExtractService.class);

		List<Map<String,String>> userList = bpmIdentExtractService.extractUser(identityList);
		if(BeanUtils.isEmpty(userList)){
			// Early exits return an immutable empty list; otherwise the result is a new ArrayList.
			return Collections.emptyList();
		}
		List<BpmAgentPo> bpmAgentList=BpmAgentValidator.findAgents(procDefKey, userList);
		//验证代理时间
		bpmAgentList=BpmAgentValidator.validateAgent(bpmAgentList, vars);

		if(BeanUtils.isEmpty(bpmAgentList)){
			return Collections.emptyList();
		}
		List<BpmIdentity> agentIdentityList = new ArrayList<BpmIdentity>();
		String userid = null;
		String agentType = null;
		List<BpmAgentConditionPo> bpmAgentConditionPoList = null;
		BpmIdentity bpmInentity = null;
		for (BpmAgentPo bpmAgent : bpmAgentList) {
			agentType = bpmAgent.getAgentType();
			if(BpmAgentPo.AGENT_TYPE_ALL.equals(agentType)||BpmAgentPo.AGENT_TYPE_PART.equals(agentType)){
				userid = bpmAgent.getAgenterId();
				bpmInentity = DefaultBpmIdentity.getIdentityByUserId(userid);
				// Unlike the map variant, this flat list skips empty identities and does not
				// remove duplicates across agents.
				if(BeanUtils.isNotEmpty(bpmInentity)){
					agentIdentityList.add(bpmInentity);
				}
			}else if(BpmAgentPo.AGENT_TYPE_CONDITION.equals(agentType)){
				bpmAgentConditionPoList = bpmAgent.getBpmAgentConditionPoList();
				for(BpmAgentConditionPo  bpmAgentConditionPo : bpmAgentConditionPoList){
					userid = bpmAgentConditionPo.getAgenterId();
					bpmInentity = DefaultBpmIdentity.getIdentityByUserId(userid);
					if(BeanUtils.isNotEmpty(bpmInentity)){
						agentIdentityList.add(bpmInentity);
					}
				}
			}
		}
		return agentIdentityList;
	}

	@SuppressWarnings("rawtypes")
	public static String buildQualfiedExecutorsJsonArrStr(List<BpmIdentity> identityList) {
		if(BeanUtils.isEmpty(identityList)){
			// An empty or null list gives an empty string, not "[]".
			return "";
		}
		BpmIdentity identity = null;
		StringBuilder jsonArr = new StringBuilder();
		jsonArr.append("[");
		int len = identityList.size();
		for(int i=0;i<len;i++){
			identity = identityList.get(i);
			if(i>0){
				jsonArr.append(",");
			}
			// Employees keep their own type; any other identity reports its group type, e.g. an
			// employee u1 gives {"id":"u1","type":"employee"}, and a group with groupType "org"
			// gives type "org". Values are appended as they are.
			jsonArr.append("{\"id\":\"").append(identity.getId()).append("\",\"type\":\"").append("employee".equals(identity.getType())?identity.getType():identity.getGroupType()).append("\"}");
		}
		jsonArr.append("]");
		return jsonArr.toString();
	}

	@SuppressWarnings("rawtypes")
	public static List<QualifiedExecutor> buildQualfiedExecutors(List<BpmIdentity> identityList){
		if(BeanUtils.isEmpty(identityList)){
			return Collections.emptyList();
		}
		BpmIdentity identity = null;
		QualifiedExecutor executor = null;
		List<QualifiedExecutor> result=new ArrayList<>();
		int len = identityList.size();
		for(int i=0;i<len;i++){
			identity = identityList.get(i);
			executor = new QualifiedExecutor();
			executor.setExecutId(identity.getId());
			executor.setExecutor(identity.getName());
			// Same type rule as the JSON variant: employee type for employees, group type
			// otherwise.
			executor.setType("employee".equals(identity.getType())?identity.getType():identity.getGroupType());
			result.add(executor);
		}
		return result;
	}

	/** 重新计算流程执行人 */
	public static List<BpmIdentity> calcBpmIdentities(boolean forcedExtraction, BpmTaskPo task) {
		// Reads instance, definition and node ids from the task.
		return calcBpmIdentities(forcedExtraction, task.getProcInstId(), task.getProcDefId(), task.getNodeId());
	}

	public static List<BpmIdentity> calcBpmIdentities(boolean forcedExtraction, String instId, String defId, String nodeId){
		List<BpmIdentity> bpmIdentities = null;
		BpmIdentityService bpmIdentityService = AppUtil.getBean(BpmIdentityService.class);
		BpmIdentityExtractService bpmIdentityExtractService = AppUtil.getBean(BpmIdentityExtractService.class);
		Map<String,Object> variables = bpmIdentityService.createVariableMap(instId);
		// The previewCalc flag is added to the instance variables before the lookup, so downstream
		// resolution can see it.
		variables.put("previewCalc", true);
		// The start user is taken from the variable map built for the instance.
		List<BpmIdentity> userList =  bpmIdentityService.findByDefIdNodeIdData(variables, (String)variables.get("startUser"), defId, instId, nodeId, true, true);
		// When forcedExtraction is false, the found identities are expanded through the extract
		// service; when true, they are returned as found.
		if(!forcedExtraction) {
			bpmIdentities = bpmIdentityExtractService.extractBpmIdentity(userList);
		} else {
			bpmIdentities = userList;
		}
		// The HashSet removes duplicates by equals/hashCode, and the original order is lost.
		Set<BpmIdentity> uniqueSet = new HashSet<BpmIdentity>(bpmIdentities);
		bpmIdentities = new ArrayList<BpmIdentity>(uniqueSet);
		return bpmIdentities;
	}

}
