/*
 * Builds an ordered list of path entries for a process: the start node, then entries rebuilt from
 * the approval records of an existing instance, then predicted later nodes with their computed
 * assignees, then an end node, all numbered from 1. build resolves the instance and definition
 * from a business key, task id, instance id or definition key. It hands the history to
 * buildDataByApprove and walks forward with getRunningAssigner, which calls buildVo once per task
 * node to read live assignees from task and sign records or predict them from identity rules.
 * Exclusive gateways are either marked as to be calculated or, when default calculation is
 * enabled, evaluated as Groovy conditions over variables from buildVars. next and getNext
 * separately list the task nodes reachable after a given task, passing over nodes that may be
 * skipped.
 */
package com.lc.ibps.bpmn.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.api.org.constant.UserStatus;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.ConditionBranchType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.DefaultJumpRule;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.model.node.UserTaskNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.BpmDefineUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.bpmn.vo.Assigner;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程路径服务类。
 *
 */
@Service
public class BpmFlowPathServiceImpl{

	private static final Logger logger = LoggerFactory.getLogger(BpmFlowPathServiceImpl.class);
	/**
	 * When false, which is the default, the forward walk stops at jump rules, exclusive gateways
	 * and inclusive gateways and appends a placeholder entry instead of choosing a branch.
	 */
	@Value("${bpm.path.calc.default.enabled:false}")
	private boolean calcDefaultEnabled;
	/**
	 * When false, which is the default, a user whose running task was handed on through a task
	 * change is replaced by the receiving executors; when true, the original user is listed
	 * alongside them.
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean visible;
	private BpmInstRepository bpmInstRepository;
	private BpmInstHisRepository bpmInstHisRepository;
	private BpmApproveRepository bpmApproveRepository;
	private BpmApproveHisRepository bpmApproveHisRepository;
	private BpmDefineRepository bpmDefineRepository;
	private IBpmDefineReader bpmDefineReader;
	private BpmIdentityService bpmIdentityService;
	private BpmIdentityExtractService bpmIdentExtractService;
	private GroovyScriptEngine groovyEngine;
	private BpmBoService bpmBoService;
	private BpmTaskRepository bpmTaskRepository;
	private BpmTaskSignRepository bpmTaskSignRepository;
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	private IPartyEntityService partyEntityService;
	private BpmExecRepository bpmExecRepository;
	private BpmTaskChangeRepository bpmTaskChangeRepository;

	@Autowired
	public void setBpmTaskChangeRepository(BpmTaskChangeRepository bpmTaskChangeRepository) {
		this.bpmTaskChangeRepository = bpmTaskChangeRepository;
	}

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setPartyEntityService(IPartyEntityService partyEntityService) {
		this.partyEntityService = partyEntityService;
	}

	@Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}
	
	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}

	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

	@Autowired
	public void setBpmApproveHisRepository(BpmApproveHisRepository bpmApproveHisRepository) {
		this.bpmApproveHisRepository = bpmApproveHisRepository;
	}

	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}
	
	@Autowired
	public void setBpmIdentityService(BpmIdentityService bpmIdentityService) {
		this.bpmIdentityService = bpmIdentityService;
	}

	@Autowired
	public void setBpmIdentExtractService(BpmIdentityExtractService bpmIdentExtractService) {
		this.bpmIdentExtractService = bpmIdentExtractService;
	}
	@Autowired
	public void setGroovyEngine(GroovyScriptEngine groovyEngine) {
		this.groovyEngine = groovyEngine;
	}
	
	@Autowired
	public void setBpmBoService(BpmBoService bpmBoService) {
		this.bpmBoService = bpmBoService;
	}
	
	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository = bpmTaskSignRepository;
	}

	/**
	 * 创建流程路径
	 * 
	 * @param flowPathSimulationVo
	 * @return
	 */
	public List<FlowPathSimulationResultVo> build(FlowPathSimulationVo flowPathSimulationVo) {
		// Entries are appended in path order. Every entry is renumbered after the try block,
		// except on the early return, which yields an empty list.
		List<FlowPathSimulationResultVo> data = new ArrayList<FlowPathSimulationResultVo>();
		try {
			String bizKey = flowPathSimulationVo.getBizId();
			String defKey = flowPathSimulationVo.getDefKey();
			String instId = flowPathSimulationVo.getInstId();
			String taskId0= flowPathSimulationVo.getTaskId();
			String dataJson = flowPathSimulationVo.getData();
			String varJson = flowPathSimulationVo.getVars();
			// A blank definition id is normalised to an empty string; the branches below may
			// replace it with the id derived from the instance, task or definition key.
			String defId = StringUtil.isBlank(flowPathSimulationVo.getDefId()) ? "" : flowPathSimulationVo.getDefId();
			// Set when the instance exists only in the history tables. It switches the approval
			// lookup to history and skips the forward walk, so an ended process shows only what
			// happened.
			boolean isEnd = false;
			
			// Only the first non-blank input is used, in this priority: business key, task id,
			// instance id, definition key. A request carrying both a task id and a definition key
			// therefore resolves from the task.
			if(StringUtil.isNotBlank(bizKey)) { // 以业务key为主，推导流程实例ID和流程定义ID
				IBpmProcInst instPo = bpmInstRepository.getInfoByBizKey(bizKey);
				if(BeanUtils.isEmpty(instPo)) {
					instPo = bpmInstHisRepository.getByBizKey(bizKey);
					isEnd = true;
				}
				
				// When neither the running nor the history table knows the business key, the
				// result is an empty list with no start or end entry.
				if(BeanUtils.isEmpty(instPo)) {
					return data;
				}
				
				instId = instPo.getId();
				defId = instPo.getProcDefId();
				
			}else if(StringUtil.isNotBlank(taskId0)) { // 以任务ID为主，推导流程实例ID和流程定义ID
				BpmTaskPo taskPo = bpmTaskRepository.get(taskId0);
				if(BeanUtils.isEmpty(taskPo)) {
					// An unknown task id is an error, unlike an unknown business key. The
					// exception is caught below and wrapped again in a BaseException.
					throw new BaseException(
							StateEnum.ERROR_BPMN_NO_TASK.getCode(),
							String.format(StateEnum.ERROR_BPMN_NO_TASK.getText(), taskId0),
							taskId0);
				}
				
				instId = taskPo.getProcInstId();
				defId = taskPo.getProcDefId();
			}else if(StringUtil.isNotBlank(instId)) { // 以流程实例ID为主，推导流程定义ID
				BpmInstPo instPo = bpmInstRepository.get(instId);
				if(BeanUtils.isEmpty(instPo)) {
				    BpmInstHisPo instHisPo = bpmInstHisRepository.get(instId);
					defId = instHisPo.getProcDefId();
					isEnd = true;
				}else {
					defId = instPo.getProcDefId();
				}
			}else if(StringUtil.isNotBlank(defKey)) { // 以流程定义Key为主，推导流程定义ID
				BpmDefinePo defPo = bpmDefineRepository.getByDefKey(defKey);
				defId = defPo.getDefId();
			}
			
			// When the caller supplies no form data, it is loaded from the instance if one is
			// known, otherwise from the definition, so gateway conditions have data to evaluate.
			if(JacksonUtil.isEmpty(dataJson)){
				DataObjectModel dataObject = getDataObject(instId, defId);
				dataJson = dataObject.getData();
			}
			
			//子流程的定义转换为父级
			BpmDefinePo po = bpmDefineRepository.getByDefId(defId);
			// Only one level of parent is followed, so the definition read below is the immediate
			// parent of a child definition.
			if (StringUtil.isNotBlank(po.getParentDefId())) {
				defId = po.getParentDefId();
			}
			
			IBpmProcDefine<IBpmProcExtendDefine> define = bpmDefineReader.getBpmProcDefine(defId);
			// 获取所有节点
			List<IBpmNodeDefine> nodes = define.getBpmNodeDefineList();
			// 取出流程开始节点
			IBpmNodeDefine startEvent = define.getStartEvent();
			// The start event becomes the first entry before any history or prediction is added.
			FlowPathSimulationResultVo startNode = new FlowPathSimulationResultVo();
			startNode.setNodeId(startEvent.getNodeId());
			startNode.setNodeName(startEvent.getName());
			startNode.setNodeType(startEvent.getType().name());
			data.add(startNode);
			
			IBpmNodeDefine curNode = startEvent;
			// The current user seeds preUserId, which reaches gateway scripts as prevUser until a
			// task node supplies its first assignee.
			String preUserId = ContextUtil.getCurrentUserId();
			if(StringUtil.isNotBlank(instId)){ // 已有流程实例，按审批记录构建
				// 根据流程实例ID查出所有审批
				List<BpmApprovePo> approveList = null;
				// An ended instance reads approvals from history only; a running instance uses the
				// combined lookup for the instance and its related records.
				if (isEnd) {
					approveList = bpmApproveHisRepository.findHisByInstIdOrSupId(instId);
				}else {
					approveList = bpmApproveRepository.findByInstIdOrSupIdAndHis(instId);
				}
				// Auditor ids are gathered so their names can be resolved in one batch call rather
				// than once per record.
				List<String> userIds = new ArrayList<String>();
				for(BpmApprovePo bpmApprovePo : approveList){
					if (StringUtil.isNotBlank(bpmApprovePo.getAuditor())) {
						userIds.add(bpmApprovePo.getAuditor());
					}
				}
				Map<String, String> userNames = PartyUtil.findNamesByIds(userIds);
				
				// Completed history goes in first. Pending, start and sub-process call records are
				// skipped there and left to the forward walk.
				buildDataByApprove(data, userNames, approveList, nodes);
				
				// The walk starts at the node of the first pending approval whose task still
				// exists. If none is found, curNode stays at the start event and taskId stays
				// empty.
				if(!isEnd) { // 运行中
					String taskId = "";
					for(BpmApprovePo bpmApprovePo : approveList){
						// 如果没有待办则跳过(多实例的情况下，审批并非都只有一个待办任务)
						if(!NodeStatus.PENDING.getKey().equals(bpmApprovePo.getStatus())) {
							continue;
						}
						// 获取任务id
						BpmTaskPo taskPo = bpmTaskRepository.get(bpmApprovePo.getTaskId());
						if(!BeanUtils.isEmpty(taskPo)){
							curNode = getNode(nodes, taskPo.getNodeId());
							taskId = taskPo.getId();
							break;
						}
					}
					// Passing running as true makes the first task node reached show its live
					// assignees rather than predicted ones.
					getRunningAssigner(data, dataJson, varJson, defId, define, nodes, curNode, preUserId, taskId, true);
				}
			}else if(StringUtil.isNotBlank(defKey)||StringUtil.isNotBlank(defId)){  // 流程尚未发起
				// With no instance, the whole path is predicted from the start event, with no live
				// task and no node in progress.
				getRunningAssigner(data, dataJson, varJson, defId, define, nodes, curNode, preUserId, null, false);
			}
			
			// Unless the last entry is already an end node, one is appended: the definition's
			// first end event, or a synthetic END node with a fresh id when the definition has
			// none. The list is never empty here because the start entry was added above.
			FlowPathSimulationResultVo lastNode = data.get(data.size()-1);
			if (!NodeType.END.getKey().equalsIgnoreCase(lastNode.getNodeType())) {
				List<IBpmNodeDefine> ends = define.getEndEvents();
				IBpmNodeDefine endEvent = null;
				if(BeanUtils.isEmpty(ends)){
					endEvent = Builder
							.of(BaseNodeDefine::new)
							.with(BaseNodeDefine::setNodeId, UniqueIdUtil.getId())
							.with(BaseNodeDefine::setName, NodeType.END.getValue())
							.with(BaseNodeDefine::setType, NodeType.END)
							.build();
				}else {
					endEvent = ends.get(0);
				}
				FlowPathSimulationResultVo endNode = new FlowPathSimulationResultVo();
				endNode.setNodeId(endEvent.getNodeId());
				endNode.setNodeName(endEvent.getName());
				endNode.setNodeType(NodeType.END.name());
				data.add(endNode);
			}
		} catch (Exception e) {
			// Any failure, including the BaseException thrown above, reaches the caller wrapped as
			// a BaseException.
			throw new BaseException(e);
		}
		
		// 重新编号
		int index = 1;
		for (FlowPathSimulationResultVo d : data) {
			d.setIndex(index++);
		}
		return data;

	}



	/**
	 * @param data 目前节点数据
	 * @param userNames 用户名
	 * @param approveList 审批记录
	 * @param nodes 节点信息
	 */
	public void buildDataByApprove(List<FlowPathSimulationResultVo> data, Map<String, String> userNames,
			List<BpmApprovePo> approveList, List<IBpmNodeDefine> nodes) {
		// Each approval record yields at most one entry, in list order. A COMPLETE record is not
		// shown itself; it is expanded into the history approvals fetched for its own instance,
		// with auditor names resolved again, and those records go through the same rules.
		for(BpmApprovePo bpmApprovePo : approveList){
			// 运行中的待办任务在上边已经处理
			if(NodeStatus.PENDING.getKey().equals(bpmApprovePo.getStatus()) ||
					NodeStatus.START.getKey().equals(bpmApprovePo.getStatus()) ||
					NodeStatus.CALL_SUB_PROC.getKey().equals(bpmApprovePo.getStatus())){
				continue;
			}
			
			if(NodeStatus.COMPLETE.getKey().equals(bpmApprovePo.getStatus())){
				String instId = "";
				BpmInstPo instPo = bpmInstRepository.get(bpmApprovePo.getProcInstId());
				if(BeanUtils.isEmpty(instPo)){
				    BpmInstHisPo instHisPo = bpmInstHisRepository.get(bpmApprovePo.getProcInstId());
					// A record whose instance is in neither the running nor the history table is
					// skipped without adding anything.
					if(BeanUtils.isEmpty(instHisPo)){
						continue;
					}else{
						instId = instHisPo.getId();
					}
				} else {
					instId = instPo.getId();
				}
		
				List<BpmApprovePo> approveList2 = bpmApproveHisRepository.findHisByPinstDefId(instId, null);
				List<String> userIds = new ArrayList<String>();
				for(BpmApprovePo bpmApprovePo2 : approveList2){
					if(StringUtil.isNotBlank(bpmApprovePo2.getAuditor())){
						userIds.add(bpmApprovePo2.getAuditor());
					}
				}
				Map<String, String> userNames2 = PartyUtil.findNamesByIds(userIds);
				buildDataByApprove(data, userNames2, approveList2, nodes);
				continue;
			}
			// Any other status, such as an agreed or rejected approval, adds exactly one entry
			// built from the record.
			FlowPathSimulationResultVo flowPathSimulationResultVo = this.buildVo(bpmApprovePo, userNames, nodes);
			data.add(flowPathSimulationResultVo);
		}
	}
	
	/**
	 * 获取待办任务处理人
	 * @param data 处理列表
	 * @param dataJson 表单数据json
	 * @param defId 流程定义ID
	 * @param define 流程定义
	 * @param nodes 节点列表
	 * @param curNode 当前节点信息
	 * @param preUserId 前一节点处理人
	 * @param taskId 正在处理的任务ID
	 * @param running 该节点是否为正在处理的节点
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Boolean getRunningAssigner(List<FlowPathSimulationResultVo> data, 
			String dataJson, String varJson, String defId,
			IBpmProcDefine<IBpmProcExtendDefine> define, List<IBpmNodeDefine> nodes, 
			IBpmNodeDefine curNode, String preUserId, String taskId, boolean running){
		
		// Walks from curNode along outgoing flows and appends one entry per user or sign task of
		// this definition. It stops at an END node, on returning to the starting node, or at a
		// placeholder for a branch it does not decide. The result is true only when the END
		// reached has a parent node, that is, it closes an embedded sub-process; the calling loop
		// then resumes after that sub-process.
		boolean stop = false; 
		boolean subEnd = false;
		// Fixed at entry: the walk ends when curNode comes back to this id, and the
		// execution-record lookup below keys on it too.
		String nodeId = curNode.getNodeId();
		// These maps hold only this definition's own nodes. A curNode missing from nodeMap, such
		// as a node inside a nested sub-process, is handled by the sub-process expansion branch
		// below.
		Map<String, Object> nodeMap = new HashMap<String, Object>();
		Map<String,IBpmNodeDefine> subNodeMap = new HashMap<String,IBpmNodeDefine>();
		Map<String,IBpmNodeDefine> callNodeMap = new HashMap<String,IBpmNodeDefine>();
		for(IBpmNodeDefine node : nodes) {
			nodeMap.put(node.getNodeId(), node);
			
			if (NodeType.SUBPROCESS.equals(node.getType())) {
				subNodeMap.put(node.getNodeId(), node);
			}else if (NodeType.CALLACTIVITY.equals(node.getType())) {
				callNodeMap.put(node.getNodeId(), node);
			}
		}
		while(!stop){
			if(!curNode.getType().equals(NodeType.END)){
				// A sub-process start event inside this definition only clears the running flag;
				// it adds no entry.
				if(curNode.getType().equals(NodeType.START) && BeanUtils.isNotEmpty(curNode.getParentBpmNodeDefine()) && nodeMap.containsKey(curNode.getNodeId())){ // 子流程处理
					running = false;
				}else if (curNode.getType().equals(NodeType.USERTASK)) { // 用户任务
					if (nodeMap.containsKey(curNode.getNodeId())) {
						// 根据条件计算处理人
						preUserId = buildVo(data, defId, taskId, curNode, null, running, null, null);
						running = false;
					}
				}else if (curNode.getType().equals(NodeType.SIGNTASK)) { // 多实例任务
					// Without a live task, a sign node is predicted exactly like a user task.
					if(StringUtil.isBlank(taskId)){
						if (nodeMap.containsKey(curNode.getNodeId())) {
							// 根据条件计算处理人
							preUserId = buildVo(data, defId, taskId, curNode, null, running, null, null);
							running = false;
						}
					} else{
						BpmTaskPo taskPo = bpmTaskRepository.get(taskId);
						// When the live task sits on this sign node, the batch of its first sign
						// record is loaded. Members who have already voted are excluded, so the
						// entry lists only outstanding signers. assignTypeMap records each
						// executor's party type for the name lookup.
						if(nodeMap.containsKey(curNode.getNodeId()) && taskPo.getNodeId().equals(curNode.getNodeId())){ // 如果在理的节点等于多实例节点则展示为已执行的节点和正在执行的相加。
							List<BpmTaskSignPo> signList = bpmTaskSignRepository.findByTaskId(taskId);
							BpmTaskSignPo signPo = signList.get(0);
							signList = bpmTaskSignRepository.findByBatch(signPo.getBatch());
							List<String> excludeIds = new ArrayList<String>();
							for(BpmTaskSignPo bpmTaskSignPo : signList){
								if(StringUtil.isNotBlank(bpmTaskSignPo.getVoteId())){
									excludeIds.add(bpmTaskSignPo.getQualifiedId());
								}
							}
							Map<String,String> assignTypeMap = Maps.newHashMap();
							List<BpmTaskAssignPo> bpmTaskAssignPos = bpmTaskAssignRepository.getByTask(taskId);
							if (BeanUtils.isNotEmpty(bpmTaskAssignPos)) {
								for (BpmTaskAssignPo bpmTaskAssignPo : bpmTaskAssignPos) {
									assignTypeMap.put(bpmTaskAssignPo.getExecutor(),bpmTaskAssignPo.getType());
								}
							}
							preUserId = buildVo(data, defId, taskId, curNode, excludeIds, running, signList, assignTypeMap);
						}else if(nodeMap.containsKey(curNode.getNodeId()) && !taskPo.getNodeId().equals(curNode.getNodeId())){ // 当前任务不在该多实例节点时，按未执行节点计算
							if (nodeMap.containsKey(curNode.getNodeId())) {
								preUserId = buildVo(data, defId, taskId, curNode, null, running, null, null);
							}
						}
						// running is cleared whether or not the sign node held the live task.
						running = false;
					}
				}
				
				// Only this definition's own nodes, other than sub-process and call-activity
				// nodes, move along their own outgoing flows; everything else goes to the
				// expansion branch.
				if(nodeMap.containsKey(curNode.getNodeId()) && !curNode.getType().equals(NodeType.SUBPROCESS)  && !curNode.getType().equals(NodeType.CALLACTIVITY)){ // 遇到正在执行的节点，再进行计算后续的
					IBpmNodeDefine nodeDefine = (IBpmNodeDefine) nodeMap.get(curNode.getNodeId());
					//存在目标跳转点
					//需要检测是否有跳转规则
					String targetNode = null;
					BpmTaskPo taskPo = null;
					// For the node of the live task, an execution record for its instance may
					// carry an explicit target node. An INIT-status record is preferred and any
					// record is the fallback; the lookup uses the node the walk started from.
					if(StringUtil.isNotBlank(taskId)) {
						taskPo = bpmTaskRepository.get(taskId);
						if(BeanUtils.isNotEmpty(taskPo)&& curNode.getNodeId().equals(taskPo.getNodeId())) {
							String instId = taskPo.getProcInstId();
							BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, BpmExecPo.EXEC_STATUS_INIT);
							if(bpmExec == null) {
								bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, null);
							}
							if(bpmExec!=null) {
								targetNode = bpmExec.getTargetNode();
							}
						}
					}
					
					// A user task with jump rules and an explicit target is not followed while
					// default calculation is off; a "跳转规则 / 待计算" placeholder ends the walk.
					if(StringUtil.isNotBlank(targetNode)&&BeanUtils.isNotEmpty(taskPo)&&BeanUtils.isInherit(nodeDefine.getClass(), UserTaskNodeDefine.class)) {
						UserTaskNodeDefine bpmNodeDef = (UserTaskNodeDefine) nodeDefine;
						List<DefaultJumpRule> ruleList = bpmNodeDef.getJumpRuleList();
						if(BeanUtils.isNotEmpty(ruleList) && !calcDefaultEnabled) {
							addDefault(data, "跳转规则", "待计算");
							stop = true;
							break;
						}
					}
						
					// An explicit target overrides the outgoing flows; a node with exactly one
					// outgoing flow is followed directly.
					if(StringUtil.isNotBlank(targetNode)) {
						curNode = (IBpmNodeDefine) nodeMap.get(targetNode);
					}else {
						List<IBpmNodeDefine> outgoingList = nodeDefine.getOutgoingNodeList();
						if(outgoingList.size()==1) {
							curNode = outgoingList.get(0);
						}else if(nodeDefine.getType().equals(NodeType.EXCLUSIVEGATEWAY)) {//排它网关找到上一步的结果
							if(!calcDefaultEnabled) {
								addDefault(data, "分支网关", "待计算");
								stop = true;
								break;
							}else {
								curNode = createDefaultExclusiveGatewy(dataJson, varJson, defId, define, curNode, preUserId, nodeDefine, outgoingList);
							}
						}else if(nodeDefine.getType().equals(NodeType.INCLUSIVEGATEWAY)) {
							if(!calcDefaultEnabled) {
								addDefault(data, "同步网关", "未支持");
								stop = true;
								break;
							}else {
								curNode = outgoingList.get(0);
							}
						}else {
							curNode = outgoingList.get(0);
						}
					}
				}else { // 对经过的子流程进行展开计算。
					// Each embedded sub-process is tried in map iteration order with a nested walk
					// over its child definition. The first one that adds entries or reaches its
					// own end decides the successor: the walk continues at that sub-process node's
					// first outgoing node.
					Collection<IBpmNodeDefine> list = subNodeMap.values();
					for(IBpmNodeDefine node : list) {
						SubProcNodeDefine subNodeDefine = (SubProcNodeDefine) node;
						IBpmProcDefine subDefine = subNodeDefine.getBpmChildProcDefine();
						List<IBpmNodeDefine> subNodes = subDefine.getBpmNodeDefineList();
						
						int size = data.size();
						
						IBpmNodeDefine startEvent = subDefine.getStartEvent();
						
						// 获取开始节点
						IBpmNodeDefine curNode1 =startEvent;
						// A curNode outside this definition is treated as lying inside the
						// sub-process being tried, so the nested walk starts there rather than at
						// the child's start event.
						if(!nodeMap.containsKey(curNode.getNodeId())){
							// 如果当前处理节点为子流程的话以该子流程节点为开始点
							curNode1 = curNode;
						}
						
						// The nested walk gets the current user as prevUser and running as false.
						// Because the parent defId is passed, identity rules for the child nodes
						// are resolved against the parent definition.
						String preUserId1 = ContextUtil.getCurrentUserId();
						Boolean isSubEnd = getRunningAssigner(data, dataJson, varJson, defId, subDefine, subNodes, curNode1, preUserId1, taskId, false);
						if(data.size() > size || isSubEnd){
							curNode = subNodeDefine.getOutgoingNodeList().get(0);
							break;
						}
					}
					
					Collection<IBpmNodeDefine> list2 = callNodeMap.values();
					// Call activities are expanded the same way, except that the child definition
					// is loaded by flow key and the nested walk uses the child's own definition
					// id.
					for(IBpmNodeDefine node : list2) {
						CallActivityNodeDefine callActivityNodeDefine = (CallActivityNodeDefine) node;
						
						// 获取子流程
						BpmDefinePo defPo = bpmDefineRepository.getByDefKey(callActivityNodeDefine.getFlowKey());
						// 当前流程版本定义
						IBpmProcDefine<IBpmProcExtendDefine> subDefine = bpmDefineReader.getBpmProcDefine(defPo.getId());
						List<IBpmNodeDefine> subNodes = subDefine.getBpmNodeDefineList();
						
						int size = data.size();
						
						IBpmNodeDefine startEvent =subDefine.getStartEvent();
						
						// 获取开始节点
						IBpmNodeDefine curNode1 =startEvent;
						if(!nodeMap.containsKey(curNode.getNodeId())){
							// 如果当前处理节点为子流程的话以该子流程节点为开始点
							curNode1 = curNode;
						}
						
						String preUserId1 = ContextUtil.getCurrentUserId();
						Boolean isSubEnd = getRunningAssigner(data, dataJson, varJson, defPo.getDefId(), subDefine, subNodes, curNode1, preUserId1, taskId, false);
						if(data.size() > size || isSubEnd){
							curNode = callActivityNodeDefine.getOutgoingNodeList().get(0);
							break;
						}
					}
				}
				
				
				// Coming back to the starting node ends the walk; for example, A → B → A stops
				// after B's entry is added.
				if(nodeId.equals(curNode.getNodeId())){ // 一旦又到了该节点，说明已经走了一圈回来了。
					stop = true;
				}
			}else {
				// An END with a parent node closes an embedded sub-process and is reported through
				// the return value; a top-level END just stops the walk.
				if(BeanUtils.isNotEmpty(curNode.getParentBpmNodeDefine())){ // 子流程结束
					subEnd = true;
				}
				stop = true;
				running = false;
				break;
			}
		}
		
		return subEnd;
	}



	/**
	 * Evaluates each condition in curNode's condition map as a Groovy script. The map is keyed by
	 * target node id, and each script runs against a fresh variable map from buildVars. The loop
	 * does not break, so when several conditions are true the last one in map order wins. When no
	 * condition is true, or any evaluation throws (a script error, a non-Boolean or null result),
	 * the gateway's first outgoing node is used.
	 */
	private IBpmNodeDefine createDefaultExclusiveGatewy(String dataJson, String varJson, String defId,
			IBpmProcDefine<IBpmProcExtendDefine> define, IBpmNodeDefine curNode, String preUserId,
			IBpmNodeDefine nodeDefine, List<IBpmNodeDefine> outgoingList) {
		boolean isNoPath = true;
		Map<String, String> conditionMap = curNode.getConditionMap();
		try {
			for(Map.Entry<String, String> entry : conditionMap.entrySet()){
				String key = entry.getKey();
				String val = entry.getValue();
				
				Map<String, Object> vars = buildVars(dataJson, varJson, defId, preUserId, define, nodeDefine);
				// A JSON condition of RULE type keeps its script in the "value" field; any other
				// JSON and plain strings are executed as written.
				if(JacksonUtil.isJson(val)){
					Map<String, Object> map = JacksonUtil.toMap(val);
					if(ConditionBranchType.RULE.getKey().equals(JacksonUtil.get(val, "type"))){
						val = (String) map.get("value");
					 }
				}
				Object value = groovyEngine.executeObject(val, vars);
				if((Boolean) value){
					curNode = bpmDefineReader.getNode(defId,key);
					isNoPath = false;
				}
			}
		} catch (Exception e) {
			isNoPath = true;
		}
		
		// 一条件都不和
		if(isNoPath){
			curNode = outgoingList.get(0);
		}
		return curNode;
	}
	
	/**
	 * 添加默认节点
	 * @param data 当前节点数据
	 * @param node 需要添加的节点
	 * @param label 状态
	 */
	private void addDefault(List<FlowPathSimulationResultVo> data, String node, String label) {
		// The placeholder looks like a pending user task. Its node id and name both hold the given
		// text, and it has one assigner whose id, name and label are all the label; for example,
		// ("分支网关", "待计算").
		FlowPathSimulationResultVo flowPathSimulationResultVo = new FlowPathSimulationResultVo();
		flowPathSimulationResultVo.setNodeId(node);
		flowPathSimulationResultVo.setNodeName(node);
		flowPathSimulationResultVo.setNodeType(NodeType.USERTASK.name());
		List<Assigner> assigners = new ArrayList<Assigner>();
		Assigner assigner = new Assigner();
		assigner.setId(label);
		assigner.setName(label);
		assigner.setStatus("pending");
		assigner.setStatusLabel(label);
		assigners.add(assigner);
		flowPathSimulationResultVo.setStatus("pending");
		flowPathSimulationResultVo.setStatusLabel(label);
		flowPathSimulationResultVo.setAssigners(assigners);
		data.add(flowPathSimulationResultVo);
	}

	/**
	 * 构建处理人视图。
	 * @param data
	 * @param defId
	 * @param taskId
	 * @param curNode
	 * @param excludeIds
	 * @param running
	 * @param signList
	 * @return
	 */
	public String buildVo(List<FlowPathSimulationResultVo> data, String defId, String taskId,
			IBpmNodeDefine curNode, List<String> excludeIds, boolean running, List<BpmTaskSignPo> signList,Map<String,String> assignTypeMap) {
		// Appends one entry for curNode and returns the first assignee id, or "" when there is
		// none, to serve as prevUser. Sub-process, call-activity and end nodes get an entry with
		// no assignees and no status.
		String preUserId = null;
		FlowPathSimulationResultVo flowPathSimulationResultVo = new FlowPathSimulationResultVo();
		flowPathSimulationResultVo.setNodeId(curNode.getNodeId());
		flowPathSimulationResultVo.setNodeName(curNode.getName());
		flowPathSimulationResultVo.setNodeType(curNode.getType().name());
		List<Assigner> assigners = new ArrayList<Assigner>();
		
		if(!curNode.getType().equals(NodeType.SUBPROCESS) && !curNode.getType().equals(NodeType.CALLACTIVITY) && !curNode.getType().equals(NodeType.END)){
			String instId = null;
			BpmTaskPo taskPo = null;
			// When the live task exists, its instance id lets predicted assignees be computed from
			// that instance's variables.
			if(StringUtil.isNotBlank(taskId)) {
				taskPo = bpmTaskRepository.get(taskId);
				if(Objects.nonNull(taskPo)) {
					instId = taskPo.getProcInstId();
				}
			}
			// running selects live data, either sign records or task assignment rows, over
			// rule-based prediction.
			if(running){ // 正在执行的节点
				createRunningAssigners(taskId, excludeIds, signList, assigners,assignTypeMap);
			}else{ // 还未执行的节点。
				createPendingAssigners(defId, curNode, excludeIds, assigners, instId);
			}
			flowPathSimulationResultVo.setStatus("pending");
			flowPathSimulationResultVo.setStatusLabel("未审核");
		}
		flowPathSimulationResultVo.setAssigners(assigners);
		data.add(flowPathSimulationResultVo);
		
		if(BeanUtils.isNotEmpty(assigners)) {
			preUserId = assigners.get(0).getId();
		} else{
			preUserId = "";
		}
		return preUserId;
	}



	private void createPendingAssigners(String defId, IBpmNodeDefine curNode, List<String> excludeIds,
			List<Assigner> assigners, String instId) {
		// Without an instance, only startUser and curUser are set, both to the current user. Rules
		// that depend on other instance variables therefore have nothing to read during a
		// pre-launch simulation.
		Map<String, Object> variables = Maps.newHashMap();
		if (StringUtil.isNotBlank(instId)) {
			variables = bpmIdentityService.createVariableMap(instId);
		}else {
			variables.put("startUser", ContextUtil.getCurrentUserId());
			variables.put("curUser", ContextUtil.getCurrentUserId());
		}
		//获取执行人
		List<BpmIdentity> a = bpmIdentityService.findByDefIdNodeIdData(variables, (String)variables.get("startUser"), defId, instId, curNode.getNodeId(), true, true);
		// The resolved identities go through the extract service before filtering; any id listed
		// in excludeIds is dropped.
		List<BpmIdentity> userList = bpmIdentExtractService.extractBpmIdentity(a);
		for(BpmIdentity bpmIdentity : userList){
			// 排除已经执行过的
			if(BeanUtils.isNotEmpty(excludeIds) && excludeIds.contains(bpmIdentity.getId())){
				continue;
			}
			addAssigner(assigners, bpmIdentity.getId(), bpmIdentity.getName());
		}
	}



	private void createRunningAssigners(String taskId, List<String> excludeIds, List<BpmTaskSignPo> signList,
			List<Assigner> assigners,Map<String,String> assignTypeMap) {
		// A non-empty sign list means a sign task is in progress; otherwise the task's assignment
		// rows are used.
		if(BeanUtils.isNotEmpty(signList)){
			createSignRunningAssigners(excludeIds, signList, assigners ,assignTypeMap);
		} else{
			createNormalRunningAssigners(taskId, assigners);
		}
	}



	private void createNormalRunningAssigners(String taskId, List<Assigner> assigners) {
		//获取正在运行中的人
		List<BpmTaskAssignPo> bpmTaskAssignPos = bpmTaskAssignRepository.getByTask(taskId);
		if(BeanUtils.isNotEmpty(bpmTaskAssignPos)){
			// 获取user用户
			PartyEntityTransVo trans=new PartyEntityTransVo();
			String uid=UniqueIdUtil.getId();
			PartyEntityTransVo.TransVo transVo=new PartyEntityTransVo.TransVo(uid);
			transVo.setAttributeState(true);
			trans.getTrans().add(transVo);
			Map<String,String> transUserMap = new LinkedHashMap<>();
			transVo.setTransMap(transUserMap);
			for (BpmTaskAssignPo bpmTaskAssignPo : bpmTaskAssignPos) {
				if(BeanUtils.isEmpty(bpmTaskAssignPo)){
					continue;
				}
				// LinkedHashMap keeps executor order, and a repeated executor keeps only its last
				// type.
				transUserMap.put(bpmTaskAssignPo.getExecutor(), bpmTaskAssignPo.getType());
			}
			APIResult<PartyEntityTransResultVo> result= partyEntityService.trans(trans);
			if(result.isFailed()){
				if(logger.isWarnEnabled()){
					logger.warn("Trans failed: {}",result.getCause());
				}
				for(BpmTaskAssignPo bpmTaskAssignPo : bpmTaskAssignPos){
					addAssigner(assigners, bpmTaskAssignPo.getExecutor(), bpmTaskAssignPo.getExecutor());
				}
			}else{
				Set<String> idSet = new HashSet<>();
				PartyEntityTransResultVo resultVo=  result.getData();
				PartyEntityTransResultVo.TransResultVo vo = resultVo.getTransResultVo(uid);
				if(null!=vo){
					List<PartyEntityTransResultVo.TransExecuteObjectVo> executors = vo.getTransResultObjectVos();
					if (BeanUtils.isNotEmpty(executors)) {
						// Running task changes for this task are loaded once and matched against
						// each returned user by owner id.
						List<BpmTaskChangePo> bpmTaskChangePos = bpmTaskChangeRepository.findByTask(taskId, ProcInstStatus.STATUS_RUNNING.getKey());
						for (PartyEntityTransResultVo.TransExecuteObjectVo executor : executors) {
							if(UserStatus.ACTIVED.getValue().equals(executor.getStatus()) && !idSet.contains(executor.getId())){
								boolean add = true;
								for (BpmTaskChangePo bpmTaskChangePo : bpmTaskChangePos) {
									if(bpmTaskChangePo.getOwnerId().equals(executor.getId())){
										if(!visible)
											add = false;
										BpmTaskChangePo bpmTaskChangePoTmp = bpmTaskChangeRepository.loadCascade(bpmTaskChangePo.getId());
										List<BpmTaskChangeAssignPo> assigns = bpmTaskChangePoTmp.getBpmTaskChangeAssignPoList();
										for (BpmTaskChangeAssignPo assign : assigns) {
											addAssigner(assigners, assign.getExecutor(), assign.getExecutorName());
										}
									}
								}
								if(add){
									addAssigner(assigners, executor.getId(), executor.getName());
								}
								idSet.add(executor.getId());
							}
						}
					}else{
						for (BpmTaskAssignPo bpmTaskAssignPo : bpmTaskAssignPos) {
							addAssigner(assigners, bpmTaskAssignPo.getExecutor(), bpmTaskAssignPo.getExecutor());
						}
					}
				}
			}
		}
	}



	/**
	 * Collects the outstanding signers into one transformation request, skipping null records and
	 * members who have already voted. Each signer is resolved to a set of users: the signer alone
	 * when its task has no running change, otherwise the executors of changes the signer owns,
	 * plus the signer itself when visible is true. If changes exist but none is owned by this
	 * signer, nothing is added for that signer. Each user's type comes from assignTypeMap and
	 * defaults to employee.
	 */
	private void createSignRunningAssigners(List<String> excludeIds, List<BpmTaskSignPo> signList,
			List<Assigner> assigners,Map<String,String> assignTypeMap) {
		// 获取user用户

		PartyEntityTransVo trans=new PartyEntityTransVo();
		String uid=UniqueIdUtil.getId();
		PartyEntityTransVo.TransVo transVo=new PartyEntityTransVo.TransVo(uid);
		transVo.setAttributeState(true);
		trans.getTrans().add(transVo);
		Map<String,String> transUserMap = new LinkedHashMap<>();
		transVo.setTransMap(transUserMap);

		for(BpmTaskSignPo bpmTaskSignPo : signList){
			if(BeanUtils.isEmpty(bpmTaskSignPo) || (BeanUtils.isNotEmpty(excludeIds) && excludeIds.contains(bpmTaskSignPo.getQualifiedId()))){
				continue;
			}
			Set<String> userSet = Sets.newLinkedHashSet();
			// Changes are looked up per sign record's own task id, since each signer has a
			// separate task.
			List<BpmTaskChangePo> bpmTaskChangePos = bpmTaskChangeRepository.findByTask(bpmTaskSignPo.getTaskId(), ProcInstStatus.STATUS_RUNNING.getKey());
			if(BeanUtils.isEmpty(bpmTaskChangePos)){
				userSet.add(bpmTaskSignPo.getQualifiedId());
			}else{
				for (BpmTaskChangePo bpmTaskChangePo : bpmTaskChangePos) {
					if(bpmTaskChangePo.getOwnerId().equals(bpmTaskSignPo.getQualifiedId())){
						if(visible)
							userSet.add(bpmTaskSignPo.getQualifiedId());
						BpmTaskChangePo bpmTaskChangePoTmp = bpmTaskChangeRepository.loadCascade(bpmTaskChangePo.getId());
						List<BpmTaskChangeAssignPo> assigns = bpmTaskChangePoTmp.getBpmTaskChangeAssignPoList();
						for (BpmTaskChangeAssignPo assign : assigns) {
							userSet.add(assign.getExecutor());
						}
					}
				}
			}
			Iterator<String> it = userSet.iterator();
			while (it.hasNext()){
				String item = it.next();
				String type = PartyType.EMPLOYEE.getValue();
				if(BeanUtils.isNotEmpty(assignTypeMap)){
					type = assignTypeMap.getOrDefault(item,PartyType.EMPLOYEE.getValue());
				}
				transUserMap.put(item, type);
			}
		}
		// If the call fails, each outstanding signer is listed with its id as its name; party
		// types and task changes are ignored.
		APIResult<PartyEntityTransResultVo> result= partyEntityService.trans(trans);
		if(result.isFailed()){
			if(logger.isWarnEnabled()){
				logger.warn("Trans failed: {}", result.getCause());
			}
			for(BpmTaskSignPo bpmTaskSignPo : signList){
				if(BeanUtils.isEmpty(bpmTaskSignPo) || (BeanUtils.isNotEmpty(excludeIds) && excludeIds.contains(bpmTaskSignPo.getQualifiedId()))){
					continue;
				}
				addAssigner(assigners, bpmTaskSignPo.getQualifiedId(), bpmTaskSignPo.getQualifiedId());
			}
		}else{
			Set<String> idSet = new HashSet<>();
			PartyEntityTransResultVo resultVo=  result.getData();
			PartyEntityTransResultVo.TransResultVo vo = resultVo.getTransResultVo(uid);
			if(null!=vo){
				List<PartyEntityTransResultVo.TransExecuteObjectVo> executors = vo.getTransResultObjectVos();
				if (BeanUtils.isNotEmpty(executors)) {
					// Collects active users from the result, each once, mapped id → name.
					Map<String,String> map = Maps.newHashMap();
					for (PartyEntityTransResultVo.TransExecuteObjectVo executor : executors) {
						if(UserStatus.ACTIVED.getValue().equals(executor.getStatus()) && !idSet.contains(executor.getId())){
							map.put(executor.getId(), executor.getName());
							idSet.add(executor.getId());
						}
					}
					for (BpmTaskSignPo bpmTaskSignPo : signList) {
						if(BeanUtils.isEmpty(bpmTaskSignPo) || (BeanUtils.isNotEmpty(excludeIds) && excludeIds.contains(bpmTaskSignPo.getQualifiedId()))){
							continue;
						}
						// Employee-type signers are listed first, in sign order, using the
						// resolved name if active or the id otherwise, and are removed from the
						// map. The remaining active users in the result then follow in map
						// iteration order, for example, change receivers.
						String type = assignTypeMap.getOrDefault(bpmTaskSignPo.getQualifiedId(),PartyType.EMPLOYEE.getValue());
						if(PartyType.EMPLOYEE.getValue().equals(type)){
							addAssigner(assigners, bpmTaskSignPo.getQualifiedId(),map.getOrDefault(bpmTaskSignPo.getQualifiedId(), bpmTaskSignPo.getQualifiedId()));
							map.remove(bpmTaskSignPo.getQualifiedId());
						}
					}
					Iterator<Map.Entry<String, String>> ite = map.entrySet().iterator();
					while(ite.hasNext()){
						Map.Entry<String, String> entry = ite.next();
						addAssigner(assigners, entry.getKey(), entry.getValue());
					}
				}else{
					// With no executors returned, the outstanding signers are listed by id alone.
					for (BpmTaskSignPo bpmTaskSignPo : signList) {
						if(BeanUtils.isEmpty(bpmTaskSignPo) || (BeanUtils.isNotEmpty(excludeIds) && excludeIds.contains(bpmTaskSignPo.getQualifiedId()))){
							continue;
						}
						addAssigner(assigners, bpmTaskSignPo.getQualifiedId(), bpmTaskSignPo.getQualifiedId());
					}
				}
			}
		}
	}



	/**
	 * Every assigner created here is pending with the 未审核 label; it is also returned to the
	 * caller.
	 */
	protected Assigner addAssigner(List<Assigner> assigners, String id, String name) {
		Assigner assigner = new Assigner();
		assigner.setId(id);
		assigner.setName(name);
		assigner.setStatus("pending");
		assigner.setStatusLabel("未审核");
		assigners.add(assigner);
		return assigner;
	}
	
	public FlowPathSimulationResultVo buildVo(BpmApprovePo bpmApprovePo, Map<String,String> userNames  ,List<IBpmNodeDefine> nodes){
		// An entry built from one approval record has the auditor as its single assigner, with the
		// name looked up in userNames. Status key and label come from NodeStatus for the record's
		// status, and the node type comes from the definition node matched by task key, which
		// getNode may find inside sub-processes.
		FlowPathSimulationResultVo flowPathSimulationResultVo = new FlowPathSimulationResultVo();
		flowPathSimulationResultVo.setNodeId(bpmApprovePo.getTaskKey());
		flowPathSimulationResultVo.setNodeName(bpmApprovePo.getTaskName());
		IBpmNodeDefine nodeDefine = getNode(nodes,bpmApprovePo.getTaskKey());
		flowPathSimulationResultVo.setNodeType(nodeDefine.getType().name());
		List<Assigner> assigners = new ArrayList<Assigner>();
		Assigner assigner = new Assigner();
		assigner.setId(bpmApprovePo.getAuditor());
		assigner.setName(userNames.get(bpmApprovePo.getAuditor()));
		assigner.setStatus(NodeStatus.fromKey(bpmApprovePo.getStatus()).getKey());
		assigner.setStatusLabel(NodeStatus.fromKey(bpmApprovePo.getStatus()).getValue());
		assigners.add(assigner);
		flowPathSimulationResultVo.setAssigners(assigners);
		flowPathSimulationResultVo.setCompleteTime(bpmApprovePo.getCompleteTime());
		flowPathSimulationResultVo.setStatus(NodeStatus.fromKey(bpmApprovePo.getStatus()).getKey());
		flowPathSimulationResultVo.setStatusLabel(NodeStatus.fromKey(bpmApprovePo.getStatus()).getValue());
		return flowPathSimulationResultVo;
	}
	
	public IBpmNodeDefine getNode(List<IBpmNodeDefine> nodes,String taskKey) {
		// Searches the given list first and returns on the first id match. Only if there is no
		// match does it recurse into embedded sub-process children, then into call-activity
		// definitions loaded by flow key, returning the first match or null. For example, a key
		// found only in a call activity's child costs a definition load for each call activity
		// tried before it.
		IBpmNodeDefine bpmNodeDefine = null;
		List<IBpmNodeDefine> subprocessNodes = Lists.newArrayList();
		List<IBpmNodeDefine> callActivityNodes = Lists.newArrayList();
		for(IBpmNodeDefine node : nodes) {
			if (node.getType().equals(NodeType.SUBPROCESS)) {
				subprocessNodes.add(node);
			}
			else if (node.getType().equals(NodeType.CALLACTIVITY)) {
				callActivityNodes.add(node);
			}
			if(node.getNodeId().equals(taskKey)) {
				return node;
			}
		}
		if (BeanUtils.isEmpty(bpmNodeDefine) && BeanUtils.isNotEmpty(subprocessNodes)) {
			for (IBpmNodeDefine iBpmNodeDefine : subprocessNodes) {
				List<IBpmNodeDefine> list = 	((SubProcNodeDefine)iBpmNodeDefine).getBpmChildProcDefine().getBpmNodeDefineList();
				bpmNodeDefine =	getNode(list, taskKey);
				if(BeanUtils.isNotEmpty(bpmNodeDefine)) return bpmNodeDefine;
			}
		}
		if (BeanUtils.isEmpty(bpmNodeDefine) && BeanUtils.isNotEmpty(callActivityNodes)) {
			for (IBpmNodeDefine iBpmNodeDefine : callActivityNodes) {
				BpmDefinePo defPo = bpmDefineRepository .getByDefKey(((CallActivityNodeDefine) iBpmNodeDefine).getFlowKey());
				IBpmProcDefine<IBpmProcExtendDefine> subDefine = bpmDefineReader.getBpmProcDefine(defPo.getId());
				bpmNodeDefine =	getNode(subDefine.getBpmNodeDefineList(),taskKey);
				if(BeanUtils.isNotEmpty(bpmNodeDefine)) return bpmNodeDefine;
			}
		}

		return bpmNodeDefine;
	}

	/**
	 * 规则计算的核心参数：数据和变量
	 * @param dataJson
	 * @param defId
	 * @param preUserId
	 * @param define
	 * @param nodeDefine
	 * @return
	 */
	public Map<String, Object> buildVars(String dataJson, String varJson, String defId, String preUserId, IBpmProcDefine<IBpmProcExtendDefine> define, IBpmNodeDefine nodeDefine){
		// Builds the variables for gateway scripts. Variables from varJson go in first; the fixed
		// keys set afterwards override same-named entries. For example, a curUser in varJson is
		// replaced by the current user.
		Map<String, Object> vars = new HashMap<String, Object>();
		
		// A sub-process definition without its own extend definition borrows the parent's, and the
		// parent's id becomes processDefId_.
		if(BeanUtils.isEmpty(define.getBpmProcExtendDefine()) && BeanUtils.isNotEmpty(define.getParentBpmProcDefine())){
			define = define.getParentBpmProcDefine();
			defId = define.getProcDefineId();
		}
		ProcBoDefine boDefine = ((IBpmProcExtendDefine)define.getBpmProcExtendDefine()).getBoDefine();
		// 变量转换
		Map<String, Object> var = JacksonUtil.toMap(varJson);
		if (BeanUtils.isNotEmpty(var)) {
			vars.putAll(var);
		}
		// 加载表单数据(规则执行必备)
		String boCode = boDefine.getKey();
		
		vars.put("nodeDef", nodeDefine);
		vars.put("processDefId_", defId);
		vars.put("curUser", ContextUtil.getCurrentUserId());// 当前用户用作规则计算内部外部部门计算
		vars.put("prevUser", preUserId);
		
		// Form data is wrapped in a DataObjectModel under the BO definition key, so scripts reach
		// it by that code.
		DataObjectModel dom = new DataObjectModel();
		dom.setData(dataJson);
		vars.put(boCode, dom);
		vars.put("flowKey_", define.getProcDefineKey());
		// A simulated finish command with action "agree" lets conditions that inspect the
		// submitted action evaluate as if the task were approved.
		IbpsTaskFinishCmd taskCmd = new IbpsTaskFinishCmd();// 模拟测试计算
		taskCmd.setActionAlias("agree");// 同意
		taskCmd.setActionName("agree");
		taskCmd.setBusData(dataJson);
		vars.put("taskCmd", taskCmd);
		return vars;
	}


	/**
	 * 获取表单数据
	 * @param proInstId
	 * @param defId
	 * @return
	 */
	private DataObjectModel getDataObject(String proInstId, String defId) {
		// With an instance id, the running instance is used if present, otherwise the history
		// instance; without one, the definition's data model is used.
		DataObjectModel dataObject=null;
		if(StringUtil.isNotBlank(proInstId)){
			IBpmProcInst po = bpmInstRepository.get(proInstId);
			if(BeanUtils.isEmpty(po)){
				po = bpmInstHisRepository.get(proInstId);
			}
			dataObject= bpmBoService.getDataObjectModelByInst(po);
		}else{
			dataObject= bpmBoService.getDataObjectModelByDefId(defId);
		}

		return dataObject;
	}
	
	public List<FlowPathSimulationResultVo> next(IBpmNodeDefine taskNodeDef,String defId,String userId) {
		// Lists the following task nodes only when the node hides its path, or when its next-node
		// executor setting is non-blank and contains "next"; otherwise the result is empty.
		List<FlowPathSimulationResultVo> result = new ArrayList<FlowPathSimulationResultVo>();
		NodeAttributes pros = taskNodeDef.getLocalProperties();
		boolean isHidePath = pros.isHidePath();
		String nextNode = pros.getNextNodeExecutor();
		if(isHidePath||(!isHidePath&&StringUtil.isNotBlank(nextNode))&&nextNode.contains("next")) {
			Set<String> nodeIds = new HashSet<String>();
			getNext(result,taskNodeDef,defId,userId,nodeIds);
		}
		return result;
	}
	
	public void getNext(List<FlowPathSimulationResultVo> result,IBpmNodeDefine taskNodeDef,String defId,String userId,Set<String> nodeIds) {
		// Depth-first search over outgoing task nodes, where a node already in nodeIds is ignored
		// so cycles end. Identities are resolved with empty variables, the current user and no
		// instance. A node is passed over, with the search continuing beyond it, when it allows
		// skipping empty executors and has none, or when the definition skips the same user and
		// its single identity is userId. Every other node adds one entry listing its identities.
		IBpmProcDefine<IBpmProcExtendDefine> define = bpmDefineReader.getBpmProcDefine(defId);
		BpmDefineAttributes attrs = define.getBpmProcExtendDefine().getExtendAttributes();
		boolean isSkipSameUser = attrs.isSkipSameUser();
		if(nodeIds.contains(taskNodeDef.getNodeId())) {
			return;
		}else {
			nodeIds.add(taskNodeDef.getNodeId());
		}
		List<IBpmNodeDefine> taskList = BpmDefineUtil.getOutgoingTaskNodeList(taskNodeDef);
		for (IBpmNodeDefine iBpmNodeDefine : taskList) {
			String iBpmNodeDefineDefId = iBpmNodeDefine.getBpmProcDefine().getProcDefineId();
			// A node inside an embedded sub-process resolves its identities against the parent
			// definition's id.
			if (BeanUtils.isNotEmpty(iBpmNodeDefine.getParentBpmNodeDefine()) && iBpmNodeDefine.getParentBpmNodeDefine() instanceof SubProcNodeDefine) {
				iBpmNodeDefineDefId = iBpmNodeDefine.getParentBpmNodeDefine().getBpmProcDefine().getProcDefineId();
			}
			List<BpmIdentity> a = bpmIdentityService.findByDefIdNodeIdData(new HashMap<String, Object>(), ContextUtil.getCurrentUserId(), iBpmNodeDefineDefId, null, iBpmNodeDefine.getNodeId(), true, true);
			List<BpmIdentity> userList = bpmIdentExtractService.extractBpmIdentity(a);
			NodeAttributes props = iBpmNodeDefine.getLocalProperties();
			if((props.isSkipExecutorEmpty() && BeanUtils.isEmpty(userList))
				||(isSkipSameUser && BeanUtils.isNotEmpty(userList) && userList.size() == 1 && userList.get(0).getId().equals(userId))){
				getNext(result,iBpmNodeDefine,defId,userId,nodeIds);
			}else {
				FlowPathSimulationResultVo vo = new FlowPathSimulationResultVo();
				vo.setNodeId(iBpmNodeDefine.getNodeId());
				vo.setNodeName(iBpmNodeDefine.getName());
				// The node type is stored as the type's key here, whereas build stores the enum
				// name.
				vo.setNodeType(iBpmNodeDefine.getType().getKey());
				List<Assigner> assigners=new ArrayList<Assigner>();
				for(BpmIdentity user:userList) {
					Assigner assigner=new Assigner();
					assigner.setId(user.getId());
					assigner.setName(user.getName());
					assigners.add(assigner);
				}
				vo.setAssigners(assigners);
				result.add(vo);
			}
		
		}
	}
	
}
