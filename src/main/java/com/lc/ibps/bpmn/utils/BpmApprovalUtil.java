/*
 * Builds and merges approval records (BpmApprovePo) for process tasks, and converts their executor
 * lists between JSON strings and QualifiedExecutor objects. The builders turn a task, an engine
 * task row or an automatic node into a pending or completed record and decide the parent instance
 * id. mergeQualfieds folds one task's auditor or executors into a countersign record. The
 * remaining helpers group, serialize and order approval opinions for display: they map
 * form-opinion nodes to their approvals and sort completed records before pending ones.
 */
package com.lc.ibps.bpmn.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程审批工具类
 * 
 */
public class BpmApprovalUtil {

	/**
	 * 构建审批记录实例
	 * @param delegateTask
	 * @param procInstId
	 * @return
	 */
	public static BpmApprovePo buildTaskBpmApproval(BpmDelegateTask delegateTask, String procInstId) {
		// No id is set on this record, unlike the ActTaskPo overload, which assigns one from
		// UniqueIdUtil.
		BpmApprovePo bpmApprove = new BpmApprovePo();
		bpmApprove.setProcDefId(delegateTask.getBpmnDefId());

		String superInstId = null;
		// The parent instance id is taken first from the task's parentInstanceId_ variable, then
		// from the parent scope's instanceId_, and "0" means a root process. For example, with
		// procInstId "p1" and parentInstanceId_ "p1", the result is "0".
		superInstId = (String) delegateTask.getVariable("parentInstanceId_");
		if (StringUtil.isBlank(superInstId)) {
			superInstId = (String) delegateTask.getSupperVariable("instanceId_");
		}
		if (StringUtil.isBlank(superInstId)) {
			superInstId = "0";
		}
		// 父实例ID与当前流程实例ID相同时按根流程处理
		if (procInstId.equals(superInstId)) {
			superInstId = "0";
		}
		bpmApprove.setSupInstId(superInstId);
		bpmApprove.setProcInstId(procInstId);
		bpmApprove.setTaskId(delegateTask.getId());
		bpmApprove.setTaskKey(delegateTask.getTaskDefinitionKey());
		bpmApprove.setTaskName(delegateTask.getName());
		bpmApprove.setStatus(NodeStatus.PENDING.getKey());
		bpmApprove.setCreateTime(delegateTask.getCreateTime());

		return bpmApprove;
	}

	/**
	 * 构建审批记录实例
	 * 
	 * @param actTask
	 * @param superInstId
	 * @param procInstId
	 * @return
	 */
	public static BpmApprovePo buildTaskBpmApproval(ActTaskPo actTask, String superInstId, String procInstId, String curUser) {
		String id = UniqueIdUtil.getId();
		BpmApprovePo bpmApprove = new BpmApprovePo();
		bpmApprove.setId(id);
		bpmApprove.setProcDefId(actTask.getProcDefId());
		bpmApprove.setSupInstId(superInstId);
		bpmApprove.setProcInstId(procInstId);
		bpmApprove.setTaskId(actTask.getId());
		bpmApprove.setTaskKey(actTask.getTaskDefKey());
		bpmApprove.setTaskName(actTask.getName());
		bpmApprove.setStatus(NodeStatus.PENDING.getKey());
		bpmApprove.setCreateTime(actTask.getCreateTime());

		// The executor list is stored as a one-element JSON-style array made by wrapping
		// PartyUtil's user string in brackets. mergeQualfieds and buildQualifiedExecutor later
		// parse this field as a JSON list of maps.
		bpmApprove.setQualfieds(StringUtil.build("[", PartyUtil.getPartyStr(curUser, PartyUtil.PARTY_USER), "]"));
		return bpmApprove;
	}

	/**
	 * Records a node that finishes without a human task. Its task id is null, its create and
	 * complete times are equal, and its duration is 0. The status is left as the constructor sets
	 * it.
	 */
	public static BpmApprovePo buildAutoBpmApproval(BpmDelegateExecution delegateExecution, String procInstId, String taskKey, String TaskName) {
		BpmApprovePo bpmApprove = new BpmApprovePo();
		bpmApprove.setProcDefId(delegateExecution.getBpmnDefId());

		ActionCmd actionCmd = BpmnContextUtil.getActionCmd(procInstId);

		String superInstId = null;
		superInstId = (String) delegateExecution.getVariable("parentInstanceId_");
		if (StringUtil.isBlank(superInstId)) {
			superInstId = (String) delegateExecution.getSupperVariable("instanceId_");
		}
		if (StringUtil.isBlank(superInstId)) {
			superInstId = "0";
		}
		// 父实例ID与当前流程实例ID相同时按根流程处理
		if (procInstId.equals(superInstId)) {
			superInstId = "0";
		}
		bpmApprove.setSupInstId(superInstId);

		bpmApprove.setProcInstId(procInstId);
		bpmApprove.setTaskId(null);
		bpmApprove.setTaskKey(taskKey);
		bpmApprove.setTaskName(TaskName);
		bpmApprove.setCreateTime(new Date());
		// 设置节点执行结束时间
		bpmApprove.setCompleteTime(bpmApprove.getCreateTime());
		String curUser = null;
		String curUserName = null;
		// The action command's start user has priority. The curUser and curUserName process
		// variables are used only when no command exists or it has a blank start user.
		if (BeanUtils.isNotEmpty(actionCmd) && StringUtil.isNotBlank(actionCmd.getStartUser())) {
			curUser = actionCmd.getStartUser();
			curUserName = actionCmd.getStartUserName();
		} else {
			curUser = (String) delegateExecution.getVariable("curUser");
			curUserName = (String) delegateExecution.getVariable("curUserName");
		}

		bpmApprove.setQualfieds(StringUtil.build("[", PartyUtil.getPartyStr(curUser, PartyUtil.PARTY_USER), "]"));
		// 审批人显示当前用户
		bpmApprove.setAuditor(curUser);
		bpmApprove.setAuditorName(curUserName);
		bpmApprove.setDurMs(0L);

		return bpmApprove;
	}

	/**
	 * 合并审批人信息，更新审批意见
	 *
	 * @param bpmTaskChangeRepository
	 * @param approvalSignPo
	 *            会签审批记录
	 * @param approvalPo
	 *            审核审批记录
	 */
	public static void mergeQualfieds(BpmTaskChangeRepository bpmTaskChangeRepository, BpmApprovePo approvalSignPo, BpmApprovePo approvalPo) {
		// The countersign record's qualfieds is a JSON array of maps with id and type keys. If it
		// parses to nothing, the record is left untouched.
		String qualfieds = approvalSignPo.getQualfieds();
		List<Map> qualfiedsList = JacksonUtil.getDTOList(qualfieds, Map.class);
		if (BeanUtils.isEmpty(qualfiedsList)) {
			return;
		}
		// 合并审批人信息
		Map qualfiedMap = null;
		// This branch runs when the task has an auditor. It appends the auditor as an employee
		// entry and appends "`auditor`:opinion;" to the countersign opinion, using "无" for a blank
		// opinion. For example, auditor u1 with opinion ok adds "`u1`:ok;".
		if (StringUtil.isNotBlank(approvalPo.getAuditor())) { // task处理后有审批人信息，审批人不一定在指定执行人中
			// The countersign record's approveIds already containing this record's id means it was
			// merged before, so a repeat call adds nothing twice.
			if (approvalSignPo.getApproveIds().contains(approvalPo.getId())) { // 审批人已审核或会签过
				return;
			}
			int sz = qualfiedsList.size();
			for (int i = 0; i < sz; i++) {
				qualfiedMap = qualfiedsList.get(i);
				if (MapUtil.getString(qualfiedMap, "id").equals(approvalPo.getAuditor())) {

				}
			}
			qualfiedMap = new HashMap<String, String>();
			qualfiedMap.put("id", approvalPo.getAuditor());
			qualfiedMap.put("type", "employee");
			qualfiedsList.add(qualfiedMap);
			StringBuilder optionBuilder = new StringBuilder();
			if (StringUtil.isNotBlank(approvalSignPo.getOpinion())) {
				optionBuilder.append(approvalSignPo.getOpinion());
			}
			optionBuilder.append("`").append(approvalPo.getAuditor()).append("`").append(":").append(StringUtil.isBlank(approvalPo.getOpinion())?"无":approvalPo.getOpinion()).append(";");
			approvalSignPo.setOpinion(optionBuilder.toString());
			approvalSignPo.setQualfieds(JacksonUtil.toJsonString(qualfiedsList));
		} else { // 无审批人信息时按审核记录的执行人合并
			// This branch runs without an auditor. Each executor from the approval record is added
			// unless an existing entry with a non-blank id has the same id, or its id is among the
			// users that findUserByTask returns for this task with "cancel".
			String tmpQualfieds = approvalPo.getQualfieds();
			List<Map> tmpQualfiedsJsonArray = JacksonUtil.getDTOList(tmpQualfieds, Map.class);
			if (BeanUtils.isNotEmpty(tmpQualfiedsJsonArray)) {
				List<Map<String, String>> lists2 = bpmTaskChangeRepository.findUserByTask(approvalPo.getTaskId(), "cancel");
				OUTER: for (Map tmpQualfiedJsonObject : tmpQualfiedsJsonArray) {
					// The size is read again for every candidate, so executors added earlier in
					// this loop also count as existing entries for later ones.
					int sz = qualfiedsList.size();
					for (int i = 0; i < sz; i++) {
						qualfiedMap = qualfiedsList.get(i);
						String id = MapUtil.getString(qualfiedMap, "id");
						// 已在执行人列表中的剔除
						if (StringUtil.isNotBlank(id)) {
							String tid = MapUtil.getString(tmpQualfiedJsonObject, "id");
							if (MapUtil.getString(qualfiedMap, "id").equals(tid)) {
								continue OUTER;
							}
							// 被转办的人不再添加进审批人员列表中
							if (BeanUtils.isNotEmpty(lists2)) {
								for (Map<String, String> map : lists2) {
									String eid = map.get("id");
									if (tid.equals(eid)) {
										continue OUTER;
									}
								}
							}
						}
					}
					qualfiedsList.add(tmpQualfiedJsonObject);
				}
			}
			approvalSignPo.setQualfieds(JacksonUtil.toJsonString(qualfiedsList));
		}
	}

	/**
	 * 构建执行人列表
	 * 
	 * @param qualfieds
	 *            执行人数据
	 */
	@SuppressWarnings("rawtypes")
	public static List<QualifiedExecutor> buildQualifiedExecutor(String qualfieds) {

		// Each map becomes an executor. The display name is the "name" entry when the key exists,
		// otherwise the id. An unparsable or empty string gives the shared empty list.
		List<Map> qualfiedsList = JacksonUtil.getDTOList(qualfieds, Map.class);
		if (BeanUtils.isEmpty(qualfiedsList)) {
			return Collections.emptyList();
		}
		List<QualifiedExecutor> list = new ArrayList<>();

		for (int i = 0; i < qualfiedsList.size(); i++) {
			Map userMap = qualfiedsList.get(i);
			String type = MapUtil.getString(userMap, "type");
			String executId = MapUtil.getString(userMap, "id");
			String agentId = MapUtil.getString(userMap, "agentId");

			String executor = userMap.containsKey("name") ? MapUtil.getString(userMap, "name") : executId;
			QualifiedExecutor qualifiedExecutor = new QualifiedExecutor(type, executId, executor);
			qualifiedExecutor.setAgentId(agentId);
			list.add(qualifiedExecutor);
		}

		return list;
	}

	/**
	 * This reverses buildQualifiedExecutor, but only id and type are written, so names and agent
	 * ids are dropped. The LinkedHashMap keeps id before type in the JSON. A null or empty list
	 * gives "[]".
	 */
	public static String buildQualifiedExecutorStr(List<QualifiedExecutor> list) {
		String qualfieds = "[]";
		if (BeanUtils.isEmpty(list)) {
			return qualfieds;
		}

		@SuppressWarnings("rawtypes")
		List<Map> qualMaps = Lists.newArrayList();
		for (int i = 0; i < list.size(); i++) {
			QualifiedExecutor qualifiedExecutor = list.get(i);
			@SuppressWarnings("rawtypes")
			Map userMap = Maps.newLinkedHashMap();

			userMap.put("id", qualifiedExecutor.getExecutId());
			userMap.put("type", qualifiedExecutor.getType());
			qualMaps.add(userMap);
		}

		qualfieds = JacksonUtil.toJsonString(qualMaps);
		return qualfieds;
	}

	/**
	 * 获取环节节点的JSON字符串,用于前端节点是否显示数据 eg:{"userTaskHide":true,"End":true}
	 * 
	 * @param formOpinionList
	 * @return
	 */
	public static String getFormOpinionSettingJsonString(List<ProcFormOpinion> formOpinionList) {
		if (BeanUtils.isEmpty(formOpinionList)) {
			return "";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		for (ProcFormOpinion procFormOpinion : formOpinionList) {
			// A missing hide flag counts as true. If two entries share a node id, the later one
			// wins.
			map.put(procFormOpinion.getNodeId(), procFormOpinion.getBpmOpinionHide() == null ? true : procFormOpinion.getBpmOpinionHide());
		}
		return JacksonUtil.toJsonString(map);
	}

	/**
	 * 返回审批节点数据
	 * 
	 * @param formOpinionList
	 * @return
	 */
	public static String getFormOpinionJsonString(List<ProcFormOpinion> formOpinionList) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (BeanUtils.isEmpty(formOpinionList)) {
			return "";
		}
		for (ProcFormOpinion procFormOpinion : formOpinionList) {
			// Keys are opinion names and values are node ids, so entries with the same name
			// overwrite each other.
			map.put(procFormOpinion.getName(), procFormOpinion.getNodeId());
		}
		return JacksonUtil.toJsonString(map);
	}

	/**
	 * 组装所需要的审批节点数据
	 * 
	 * @param formOpinionList
	 * @param opinionList
	 */
	public static void setNodeApprove(List<ProcFormOpinion> formOpinionList, List<IBpmTaskApproval> opinionList) {
		String nodeIds = "";// 任务key的JSON数组
		String taskKey = "";
		List<IBpmTaskApproval> nodeOpinion = null;
		if (BeanUtils.isEmpty(formOpinionList)) {
			return;
		}
		for (ProcFormOpinion procFormOpinion : formOpinionList) {
			nodeIds = procFormOpinion.getNodeId();
			// getNodeId holds a JSON array of task keys, for example ["a","b"]. Matching approvals
			// are collected in key order, then in list order, so all approvals for "a" come before
			// those for "b".
			List<String> nodeList = JacksonUtil.getDTOList(nodeIds, String.class);
			if (BeanUtils.isEmpty(nodeList)) {
				continue;
			}
			nodeOpinion = new ArrayList<IBpmTaskApproval>();
			for (String nodeId : nodeList) {
				for (IBpmTaskApproval bpmTaskApproval : opinionList) {
					taskKey = bpmTaskApproval.getTaskKey();
					if (StringUtil.isNotBlank(taskKey) && taskKey.equals(nodeId)) {
						nodeOpinion.add(bpmTaskApproval);
					}
				}
			}
			procFormOpinion.setNodeOpinionList(nodeOpinion);
		}
	}

	/**
	 * 获取当前环节的所有审批人
	 * @param map
	 * @param taskKey
	 * @return
	 */
	public static List<BpmIdentity> getApprovalCurUser(Map<String, List<BpmIdentity>> map, String taskKey) {
		if (BeanUtils.isNotEmpty(map)) {
			// Returns null both for an empty map and for a task key that is not present.
			return map.get(taskKey);
		}
		return null;
	}
	
	/**
	 * <pre>
	 *没有审批信息或只有一条时直接返回
	 *排序规则:
	 *	1、已处理的审批信息排在前面
	 *	2、待处理的任务排在已处理的之后
	 *	3、isReverse为真时整体反转
	 * </pre>
	 * 
	 * @param data 
	 * @return
	 */
	public static List<IBpmTaskApproval> sortByTime( List<IBpmTaskApproval> data, boolean isReverse){
		// A null, empty or single-element input is returned as the same object. Otherwise a new
		// list is built.
		if(BeanUtils.isEmpty(data) || data.size() == 1) {
			return data;
		}
		List<IBpmTaskApproval> list = new ArrayList<IBpmTaskApproval>();
		List<IBpmTaskApproval> list2 = new ArrayList<IBpmTaskApproval>();
		for(int i = 0; i < data.size();i++) {
			Object datai = data.get(i);
			IBpmTaskApproval approval = null;
			// Elements may be raw HashMaps at runtime despite the declared type, so these are
			// converted to BpmApprovePo before their status is read.
			if(datai instanceof HashMap){
				approval =(IBpmTaskApproval)JacksonUtil.getDTO(((HashMap<?,?>)datai), BpmApprovePo.class);
			}else{
				approval = (IBpmTaskApproval)datai;
			}
			if(NodeStatus.PENDING.getKey().equals(approval.getStatus())){
				list2.add(approval);
			}else{
				list.add(approval);
			}
		}
		// 已处理审批信息排序
		Collections.sort(list, new BpmTaskApprovalShfitComparator());
		// 待处理任务信息排序
		Collections.sort(list2, new BpmTaskApprovalComparator());

		// Pending records go after completed ones, each group sorted by its own comparator. When
		// reversed, pending records come first.
		list.addAll(list2);
		if(isReverse){
			Collections.reverse(list);
		}
		return list;
	}

}
