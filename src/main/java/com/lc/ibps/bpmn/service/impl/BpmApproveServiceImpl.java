/*
 * Enriches process-approval history records for display: fills in auditor names and photos,
 * expands each pending record's candidate executors (groups, orgs, positions, roles, org managers,
 * generic parties) into individual employees, inserts extra "shift" and "unshift" rows built from
 * task-change records, and sets a node colour per status. Two entry points share the helpers:
 * setAuditorInfo works on a plain list, and setApprovalerName works on a paged result map whose
 * "data" list may hold other object types. Each entry point first collects IDs across all records
 * and resolves them with batched party-service calls, then walks the records again to apply the
 * results. Boolean properties choose between one merged party request and parallel runners,
 * whether change history is shown, whether delegators stay visible, and how transfer permissions
 * are checked.
 */
package com.lc.ibps.bpmn.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.service.runner.GroupRunner;
import com.lc.ibps.bpmn.service.runner.OrgManagerRunner;
import com.lc.ibps.bpmn.service.runner.PartyRunner;
import com.lc.ibps.bpmn.utils.BpmChangeUtil;
import com.lc.ibps.bpmn.utils.FlowStatusColorUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyGroupService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserGroupPo;
import com.lc.ibps.org.vo.IdKeyVo;
import com.lc.ibps.org.vo.PartyTransferRequestVo;
import com.lc.ibps.org.vo.PartyTransferResponseVo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

/**
 * Relies on members of BpmApprovalServiceImpl: bpmTaskSignRepository, bpmTaskChangeRepository and
 * findApprovalHis are used here but declared there.
 */
@Service
public class BpmApproveServiceImpl extends BpmApprovalServiceImpl{
	private final static Logger log = LoggerFactory.getLogger(BpmApproveServiceImpl.class);
	
	/**
	 * 是否启用任务修改请求合并
	 */
	@Value("${com.lc.ibps.bpm.bpm.approve.request.merge.enabled:true}")
	private boolean requestMergeEnabled;

	/**
	 * 是否显示历史改变信息
	 */
	@Value("${bpm.history.change.show:false}")
	private boolean historyChangeShow;
	
	/**
	 * 代理人是否可见	
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean delegatorVisible;
	
	/**
	 * 是否跳过开始节点
	 */
	@Value("${bpm.def.node.history.skipFirstNode:true}")
	private boolean skipFirstNode;
	/**
	 * 原转办代办权限是否开启
	 */
	@Value("${bpm.shift-limit.open:true}")
	private boolean isShitLimitOpen;
	
	/**
	 * Party-service clients, injected by the setters below. The helpers use them to turn IDs into
	 * names, photos, party types and member lists.
	 */
	private IPartyGroupService partyGroupService;
	private IPartyUserService partyUserService;
	private IPartyEmployeeService partyEmployeeService;
	private IPartyEntityService partyEntityService;
	/**
	 * Read only when the shift-limit switch is off, to load a task's current assignees in
	 * parseShiftExecutorIds.
	 */
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	
	@Autowired
	public void setPartyGroupService(IPartyGroupService partyGroupService) {
		this.partyGroupService = partyGroupService;
	}

	@Autowired
	public void setPartyUserService(IPartyUserService partyUserService) {
		this.partyUserService = partyUserService;
	}

	@Autowired
	public void setPartyEmployeeService(IPartyEmployeeService partyEmployeeService) {
		this.partyEmployeeService = partyEmployeeService;
	}

	@Autowired
    public void setPartyEntityService(IPartyEntityService partyEntityService) {
        this.partyEntityService = partyEntityService;
    }

    @Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}
	

	/**
	 * 给审核信息设置审核人信息
	 * @param list
	 * @param isFilterSign
	 * @return
	 */
	@Override
	public List<IBpmTaskApproval> setAuditorInfo(List<IBpmTaskApproval> list,Boolean isFilterSign) {
		// Output list. Change rows for a task are added ahead of the record they come from, so the
		// result can be longer than the input.
		List<IBpmTaskApproval> rs=new ArrayList<>();
		
		//状态跟前端约定过发生变化则需要联系前端
		Map<String,String> colorMap=FlowStatusColorUtil.getStatusColorMap();
		
		// Task IDs whose change history has already been expanded. Several records from one task
		// then produce change rows only once.
		Set<String> taskIdSet=new HashSet<>();
		// Both lookups run before the loop, so names and executors are fetched in a few batched
		// calls rather than one call per record.
		Map<String, PartyEmployeePo> usrInfoMap=transferAuditorInfoInner(list);
		Pair<Map<String,PartyEmployeePo>,Map<String,List<String>>> executorUsrInfoPair=transferExecutorInfoInner(list);
		//返回：经办人信息，经办人ID
		Map<String,PartyEmployeePo> executorUsrInfoMap=executorUsrInfoPair.getFirst();
		Map<String,List<String>> executorApproveUsrInfoMap=executorUsrInfoPair.getSecond();
		
		for(IBpmTaskApproval opinion :list) {
			// Each element must be a BpmApprovePo, or the cast throws ClassCastException.
			BpmApprovePo po = (BpmApprovePo)opinion;
			if(historyChangeShow) {
				// isFilterSign is unboxed here, so it must not be null. When it is true, tasks
				// that the sign repository reports as signed get no change rows.
				if(isFilterSign) {
					Boolean isSign=bpmTaskSignRepository.isSign(po.getTaskId());
					if(!isSign && !taskIdSet.contains(po.getTaskId())) {
						parseShfit(rs,po);
						taskIdSet.add(po.getTaskId());
					}
				}else {
					if(!taskIdSet.contains(po.getTaskId())) {
						parseShfit(rs,po);
						taskIdSet.add(po.getTaskId());
					}
				}
			}
			String auditor=po.getAuditor();
			String oppinion=po.getOpinion();
			// Records that have an auditor only need a name and photo. Records without one are
			// pending and carry candidate executors, which are rebuilt in the else branch.
			if(StringUtil.isNotBlank(auditor)) {
				if(BeanUtils.isNotEmpty(usrInfoMap)&& usrInfoMap.containsKey(auditor)) {
					po.setAuditorName(usrInfoMap.get(auditor).getName());
					po.setUserImg(usrInfoMap.get(auditor).getPhoto());
				}
			}else {
				if(BeanUtils.isNotEmpty(po.getQualifiedExecutor())) {
					List<QualifiedExecutor> result=new ArrayList<>();
			        // The result is null when this record was left out of the map, for example
			        // because the employee lookup failed. parseExecutor then adds nothing, and
			        // qualfieds ends up as an empty JSON array.
			        List<String> executorIds=executorApproveUsrInfoMap.get(po.getId());
			        // Clears both forms of the executor list before rebuilding them. Afterwards
			        // only employee-level entries remain.
			        po.setQualfieds(null);
			        po.setQualifiedExecutor(null);
			        parseExecutor(po,oppinion,result,executorIds,executorUsrInfoMap);
			        po.setQualfieds(JacksonUtil.toJsonString(result));
			        po.setQualifiedExecutor(result);
		        }
			}
			// The colour is looked up by status key. A status that is not in the colour map leaves
			// the colour null.
			po.setNodeColor( colorMap.get(po.getStatus()));
			rs.add(po);
		}
		
		return rs;
	}
	//根据审核人ID获取审核人信息map
	private Map<String,PartyEmployeePo> transferAuditorInfoInner(List<IBpmTaskApproval> list){
		// Removing before adding keeps each auditor once, at its last position. For example,
		// auditors A, B, A give [B, A].
		List<String> transferEmployeeIds=new ArrayList<>();
		for(IBpmTaskApproval opinion :list) {
			BpmApprovePo  po = (BpmApprovePo)opinion;
			String auditor=po.getAuditor();
			if(StringUtil.isNotEmpty(auditor)) {
				transferEmployeeIds.remove(auditor);
				transferEmployeeIds.add(auditor);
			}
		}
		// Skips the remote call when no record has an auditor. If the call fails or returns no
		// data, an empty map is returned, so names are simply left unset.
		if(BeanUtils.isNotEmpty(transferEmployeeIds)) {
			IdKeyVo idKeyVo=new IdKeyVo();
			idKeyVo.setIds(transferEmployeeIds);
			APIResult<List<PartyEmployeePo>> userResult=partyEmployeeService.findByIds(idKeyVo);
			if(userResult.isSuccess()) {
				List<PartyEmployeePo> usrInfos=userResult.getData();
				if(BeanUtils.isNotEmpty(usrInfos)) {
					Map<String,PartyEmployeePo> usrInfoMap=Maps.newHashMap();
					for(PartyEmployeePo usrInfo :usrInfos) {
						if(BeanUtils.isEmpty(usrInfo)) {
							continue;
						}
						// Keyed by employee ID, because auditor values are matched against this
						// key.
						usrInfoMap.put(usrInfo.getId(), usrInfo);
				   }
				   return usrInfoMap;
				}
			}
		}
		return Maps.newHashMap();
	}

	//获取经办人、经办人用户ID map
	private Pair<Map<String,PartyEmployeePo>,Map<String,List<String>>> transferExecutorInfoInner(List<IBpmTaskApproval> list){
		// First pass: collects "party" and "employee" executor IDs from pending records, so their
		// party entities can be fetched and the real party type learned.
		List<String> userIds=new ArrayList<>();
		for(IBpmTaskApproval opinion :list) {
			BpmApprovePo  po = (BpmApprovePo)opinion;
			String auditor=po.getAuditor();
			if(StringUtil.isBlank(auditor)) {
				if(BeanUtils.isNotEmpty(po.getQualifiedExecutor())) {
					List<QualifiedExecutor> users=po.getQualifiedExecutor();
					for(QualifiedExecutor user:users) {
						if("party".equals(user.getType())||"employee".equals(user.getType())) {
							String userId=user.getExecutId();
							userIds.remove(userId);
							userIds.add(userId);
						}
				    }
			  }
			}
		}
	  
	 	Map<String,PartyEntityPo> usrInfoMap=Maps.newHashMap();
		if(BeanUtils.isNotEmpty(userIds)) {
			IdKeyVo idKeyVo=new IdKeyVo();
			idKeyVo.setIds(userIds);
			// The resulting entity map is used only to replace the generic "party" type with the
			// entity's own party type.
			APIResult<List<PartyEntityPo>> userResult=partyEntityService.findByIds(idKeyVo);
			if(userResult.isSuccess()) {
				List<PartyEntityPo> usrInfos=userResult.getData();
				if(BeanUtils.isNotEmpty(usrInfos)) {
					for(PartyEntityPo usrInfo :usrInfos) {
						if(BeanUtils.isEmpty(usrInfo)) {
							continue;
						}
						usrInfoMap.put(usrInfo.getId(), usrInfo);
				    }
				}
			}
		}
	
		List<String> transferGroupExecutorIds=new ArrayList<>();
		List<PartyVo> transferEntityExecutorIds=new ArrayList<>();
		List<String> transferOrgManagerExecutorIds=new ArrayList<>();
		
		// Second pass: rewrites "party" types in place on the record's QualifiedExecutor objects,
		// then sorts each executor into a group, entity or org-manager bucket. For example, {type
		// "party", id x} whose entity has party type "org" becomes type "org" and goes into the
		// entity bucket.
		for(IBpmTaskApproval opinion :list) {
			BpmApprovePo  po = (BpmApprovePo)opinion;
			String auditor=po.getAuditor();
			if(StringUtil.isBlank(auditor)) {
				if(BeanUtils.isNotEmpty(po.getQualifiedExecutor())) {
					List<QualifiedExecutor> users=po.getQualifiedExecutor();
					for(QualifiedExecutor user:users) {
						String userId=user.getExecutId();
						if("party".equals(user.getType())) {
							usrInfoMap.get(userId);
							if(usrInfoMap.containsKey(userId)) {
							   user.setType(usrInfoMap.get(userId).getPartyType());
							}
						}
						if("group".equals(user.getType())) {
							transferGroupExecutorIds.add(userId);
						}else if("org".equals(user.getType())||"position".equals(user.getType())||"role".equals(user.getType())) {
							// The type is kept with the ID because the member lists that come back
							// are keyed by "id:type" (see parseEntityExecutorIds).
							transferEntityExecutorIds.add(new PartyVo(user.getType(),userId));
						}else if("orgManager".equals(user.getType())) {
							transferOrgManagerExecutorIds.add(userId);
						}
					}
				}
			}
		}

		Map<String,PartyGroupPo> groupInfoMap=Maps.newHashMap();
		Map<String,List<DefaultPartyUserPo>> partyInfoMap=Maps.newHashMap();
		Map<String,List<DefaultPartyUserPo>> orgManagerInfoMap=Maps.newHashMap();

		// Merged mode: all three buckets are resolved by one partyTransfer call. A failed call or
		// missing maps leave the maps empty and raise no error.
		if(requestMergeEnabled) {
			if(BeanUtils.isNotEmpty(transferGroupExecutorIds)||BeanUtils.isNotEmpty(transferEntityExecutorIds) || BeanUtils.isNotEmpty(transferOrgManagerExecutorIds)) {
				PartyTransferRequestVo partyTransferRequestVo=new PartyTransferRequestVo(transferGroupExecutorIds,transferEntityExecutorIds,transferOrgManagerExecutorIds);
				APIResult<PartyTransferResponseVo> partyTransferResult=partyUserService.partyTransfer(partyTransferRequestVo);
				if(partyTransferResult.isSuccess()) {
					PartyTransferResponseVo partyTransferResponseVo=partyTransferResult.getData();
					if(BeanUtils.isNotEmpty(partyTransferResponseVo)) {
						if(BeanUtils.isNotEmpty(partyTransferResponseVo.getGroupInfoMap())) {
							groupInfoMap.putAll(partyTransferResponseVo.getGroupInfoMap());
						}
						if(BeanUtils.isNotEmpty(partyTransferResponseVo.getPartyInfoMap())) {
							partyInfoMap.putAll(partyTransferResponseVo.getPartyInfoMap());
						}
						if(BeanUtils.isNotEmpty(partyTransferResponseVo.getOrgManagerInfoMap())) {
							orgManagerInfoMap.putAll(partyTransferResponseVo.getOrgManagerInfoMap());
						}
					}
				}
			}
		}else {
			// Parallel mode: a pool of 3 threads runs one runner per non-empty bucket. Each runner
			// fills its own map and receives the caller's context objects.
			MultiTaskExecutor executor=null;
			ExecutorService executorService=MultiTaskExcutorUtil.getDefaultExcutorService(3);
			String name="bpm.transfer.executor.info";
			executor=new MultiTaskExecutor(name,executorService);
			
			ContextModelVo contextVo = ContextUtil.getContextVo();
			Map<String,Object> contextLocalMap=BpmnContextUtil.getContextLocal();
		
			if(BeanUtils.isNotEmpty(transferGroupExecutorIds)) {
				IdKeyVo groupIdKeyVo=new IdKeyVo();
				groupIdKeyVo.setIds(transferGroupExecutorIds);
				executor.addTask("groupInfoMap",new GroupRunner(contextVo,contextLocalMap,groupIdKeyVo,groupInfoMap,partyGroupService));
			}
			
			if(BeanUtils.isNotEmpty(transferEntityExecutorIds)) {
				executor.addTask("partyInfoMap",new PartyRunner(contextVo,contextLocalMap,partyInfoMap,partyUserService,transferEntityExecutorIds));
			}
				
			if(BeanUtils.isNotEmpty(transferOrgManagerExecutorIds)) {
				executor.addTask("orgManagerInfoMap",new OrgManagerRunner(contextVo,contextLocalMap,orgManagerInfoMap,partyUserService,transferOrgManagerExecutorIds));
			}
				
			if(executor.isNotEmpty()) {
				executor.start();
				// The maps are read only after every task has finished.
				executor.waitForTasks();
				StringJoiner errorJoiner = new StringJoiner(",");
				Map<String, Exception> results = executor.getResults();
				if(log.isDebugEnabled()) {
					log.debug("{} : executor results => {}, result.key is taskId", name,results);
				}
				// Each entry maps a task name to its exception, or to null on success. All
				// messages are logged, joined with commas and thrown as one ERROR_BPMN exception,
				// so a single failed runner fails the whole call.
				results.forEach((k,v)->{
					if(null != v) {//有异常
						log.error("{}", v.getMessage(), v);
						errorJoiner.add(v.getMessage());
					}
				});
				if(errorJoiner.length()>0) {
					int state=StateEnum.ERROR_BPMN.getCode();
					throw new NotRequiredI18nException(state, errorJoiner.toString());
				}
			}
		}

		// Third pass: expands each pending record's executors into user IDs, using the maps filled
		// above.
		Map<String,List<String>> executorIdsMap=Maps.newHashMap();
		List<String> transferExecutorIds=new ArrayList<>();
		
		for(IBpmTaskApproval opinion :list) {
			BpmApprovePo  po = (BpmApprovePo)opinion;
			String auditor=po.getAuditor();
			if(StringUtil.isBlank(auditor)) {
				//转办代办人处理
				if(BeanUtils.isNotEmpty(po.getQualifiedExecutor())) {
					List<QualifiedExecutor> users=po.getQualifiedExecutor();
					List<String> executorIds=new ArrayList<>();
					for(QualifiedExecutor user:users) {
						String userId=user.getExecutId();
						//数据转换
						if("group".equals(user.getType())) {
							parseGroupExecutorIds(executorIds,userId,groupInfoMap);
						}else if("employee".equals(user.getType())) {
							// Employee executors are already individual users, so they are used as
							// they are.
							executorIds.add(userId);
						}else if("org".equals(user.getType())||"position".equals(user.getType())||"role".equals(user.getType())) {
							parseEntityExecutorIds(executorIds,user,partyInfoMap);
						}else if("orgManager".equals(user.getType())) {
							parseOrgManagerExecutorIds(executorIds,userId,orgManagerInfoMap);
						}
				    }
				    //1.转办、2.代理、3.原经办人仍然为当前审核人、4.代办人优先
					parseShiftExecutorIds(po,executorIds);
					// The LinkedHashSet drops repeats and keeps each first occurrence in order.
					// For example, [A, B, A] becomes [A, B], so copies that parseShiftExecutorIds
					// appends at the end for an ID already present are dropped here.
					executorIds=new ArrayList<>(new LinkedHashSet(executorIds));
					executorIdsMap.put(po.getId(), executorIds);
					// Builds the union of executor IDs across all records, without repeats, for
					// the single employee lookup below.
					transferExecutorIds.removeAll(executorIds);
					transferExecutorIds.addAll(executorIds);
				}
			}
		}
		// One employee lookup covers every record. Both maps are returned only when this lookup
		// succeeds with data.
		if(BeanUtils.isNotEmpty(transferExecutorIds)) {
			IdKeyVo idKeyVo=new IdKeyVo();
			idKeyVo.setIds(transferExecutorIds);
			APIResult<List<PartyEmployeePo>> employeeResult=partyEmployeeService.findByIds(idKeyVo);
			if(employeeResult.isSuccess()) {
				List<PartyEmployeePo> usrInfos=employeeResult.getData();
				if(BeanUtils.isNotEmpty(usrInfos)) {
					Map<String,PartyEmployeePo> employeeInfoMap=Maps.newHashMap();
					for(PartyEmployeePo usrInfo :usrInfos) {
						if(BeanUtils.isEmpty(usrInfo)) {
							continue;
						}
						employeeInfoMap.put(usrInfo.getId(), usrInfo);
					}
					return Pair.of(employeeInfoMap,executorIdsMap);
				}
			}
		}
		// Reached when there are no executors or the lookup fails. Both maps come back empty, so
		// callers rebuild an empty executor list for every pending record.
		return Pair.of(Maps.newHashMap(),Maps.newHashMap());
	}

	/**
	 * Keeps the executor IDs that have employee data and turns each into an "employee"
	 * QualifiedExecutor with its name. In the opinion text, each backtick-wrapped ID is replaced
	 * by that name; for example, "`u1` to handle" with u1 named Alice becomes "Alice to handle".
	 * IDs without data are dropped. The ID is used as a regular expression inside backticks, and
	 * an empty opinion is stored as "".
	 */
	private void parseExecutor(BpmApprovePo po, String oppinion, List<QualifiedExecutor> result, List<String> executorIds, Map<String, PartyEmployeePo> executorUsrInfoMap) {
		if(BeanUtils.isEmpty(executorIds))
		{
			return;
		}
		for(String executorId:executorIds) {
			PartyEmployeePo usrInfo= executorUsrInfoMap.get(executorId);
			if(BeanUtils.isEmpty(usrInfo)) {
				continue;
			}
			QualifiedExecutor executor=new QualifiedExecutor();
			executor.setExecutId(usrInfo.getId());
			executor.setType("employee");
			executor.setExecutor(usrInfo.getName());
			oppinion =StringUtil.isNotEmpty(oppinion)?oppinion.replaceAll("`"+usrInfo.getId()+"`", usrInfo.getName()):"";
			po.setOpinion(oppinion);
			result.add(executor);	
		}
	}
	
	/**
	 * Loads every change of the task, with its assignees, and adds a "shift" row for each one. A
	 * cancelled change also gets an "unshift" row. With the limit switch off, the unshift owner
	 * comes from unlimitedShiftMap, and a cancelled change missing from that map gets no unshift
	 * row.
	 */
	private void parseShfit(List<IBpmTaskApproval> rs,BpmApprovePo po) {
		List<BpmTaskChangePo> changes=bpmTaskChangeRepository.findByTaskCascade(po.getTaskId(),null);
		
		 //开关关闭的情况下，取消的用户和转办是用户关联的权限才相关联
		Map<String,String> unlimitedShiftMap=new HashMap<>();
		if(!isShitLimitOpen) {
			BpmChangeUtil.unlimitedParseShift(changes,unlimitedShiftMap);
		}
		
		if(BeanUtils.isNotEmpty(changes)) {
			//将名称都组合到一起，准备只需要一次就行了
			StringBuilder name=new StringBuilder();
			for(BpmTaskChangePo change:changes) {
				// One builder is reused for all rows, so it is cleared before each row's label is
				// written.
				name.setLength(0);
				addChange(rs,po,name,change);
				if("cancel".equals(change.getStatus())) {
					String changeId=change.getId();
					name.setLength(0);
					if(!isShitLimitOpen){
						if(BeanUtils.isNotEmpty(unlimitedShiftMap) && unlimitedShiftMap.containsKey(changeId)) {
							addUnChange(rs,po,name,change,unlimitedShiftMap.get(changeId));
						}
					}else {
						addUnChange(rs,po,name,change,change.getOwnerId());
					}
				}
			}
		}
	}
	/**
	 * Appends the "unshift" row built by unChange to the output list.
	 */
	private void addUnChange(List<IBpmTaskApproval> rs, BpmApprovePo po, StringBuilder name, BpmTaskChangePo change,String ownerId) {
		BpmApprovePo opinion=unChange(po,name,change,ownerId);
		rs.add(opinion);
	}

	/**
	 * Builds the "unshift" row from a clone of the record. The creation time is the cancel time,
	 * or the change's creation time when there is none. The completion time is the change's
	 * completion time, else the cancel time, else the clone's own. The label reads
	 * "由[owner]撤回转办/代理", and the owner name costs one remote lookup per row.
	 */
	private BpmApprovePo unChange(BpmApprovePo po,StringBuilder name,BpmTaskChangePo change,String ownerId) {

		// Works on a clone, so the original record keeps its own fields for its own row.
		BpmApprovePo opinion = (BpmApprovePo)BeanUtils.cloneBean(po);
		opinion.setInterpose((short)0);
		if(BeanUtils.isEmpty(change.getCancelTime())) {
			opinion.setCreateTime(change.getCreateTime());
		}else {
			opinion.setCreateTime(change.getCancelTime());
		}
		if(BeanUtils.isEmpty(change.getCompleteTime())) {
			if(BeanUtils.isNotEmpty(change.getCancelTime())) {
				opinion.setCompleteTime(change.getCancelTime());
			}
		}else {
			opinion.setCompleteTime(change.getCompleteTime());
		}
		
		//前端对状态枚举进行判断
		//前端跟后端约束了这个枚举值，后期可能需要优化，暂时不予更改
		opinion.setStatus(NodeStatus.UNSHIFT.getKey());
		opinion.setStatusName(NodeStatus.UNSHIFT.getValue());
		opinion.setOpinion(change.getComment());
		opinion.setAuditor(ownerId);
		name.append("由[");
		name.append(parseEntityName(ownerId));
		name.append("]撤回转办/代理");
		opinion.setAuditorName(name.toString());
		//UserId暂不放
		opinion.setNodeColor(FlowStatusColorUtil.getStatusColorMap().get("shift"));
		// The signature is cleared so the derived row does not show the original record's
		// signature.
		opinion.setSignature(null);
		return opinion;
	}

	/**
	 * Appends the "shift" row built by change to the output list.
	 */
	private void addChange(List<IBpmTaskApproval> rs, BpmApprovePo po, StringBuilder name, BpmTaskChangePo change) {
		BpmApprovePo opinion=change(po,name,change);
		rs.add(opinion);
	}

	/**
	 * Builds the "shift" row from a clone. The owner and every assignee are resolved in one
	 * lookup, giving a label such as "由[Alice]转至[Bob,Carol]办理". IDs that are not found show as
	 * "未知".
	 */
	private BpmApprovePo change(BpmApprovePo po, StringBuilder name, BpmTaskChangePo change) {
		BpmApprovePo opinion = (BpmApprovePo)BeanUtils.cloneBean(po);
		opinion.setInterpose((short)0);
		opinion.setCreateTime(change.getCreateTime());
		opinion.setStatus("shift");
		opinion.setStatusName("转办/代理");
		opinion.setOpinion(change.getComment());
		String ownerId=change.getOwnerId();
		opinion.setAuditor(ownerId);
		
		List<String> ids=Lists.newArrayList();
		// The owner goes first in the ID list, so its name comes from the same batched call as the
		// assignees.
		ids.add(ownerId);
		List<BpmTaskChangeAssignPo>bpmTaskChangeAssignPos=change.getBpmTaskChangeAssignPoList();
		if(BeanUtils.isNotEmpty(bpmTaskChangeAssignPos)) {
			for(BpmTaskChangeAssignPo bpmTaskChangeAssignPo:bpmTaskChangeAssignPos) {
				ids.add(bpmTaskChangeAssignPo.getExecutor());
			}
		}
		IdKeyVo  idKeyVo=new IdKeyVo(ids);
		
		Map<String,String> parseEntityNames=parseEntityNames(idKeyVo);
		
		name.append("由[");
		name.append(Optional.ofNullable(parseEntityNames.get(ownerId)).orElse("未知"));
		name.append("]转至[");
		if(BeanUtils.isNotEmpty(bpmTaskChangeAssignPos)) {
			for(BpmTaskChangeAssignPo bpmTaskChangeAssignPo:bpmTaskChangeAssignPos) {
				name.append(Optional.ofNullable(parseEntityNames.get(bpmTaskChangeAssignPo.getExecutor())).orElse("未知")).append(",");
			}
			// Drops the trailing comma. With no assignees the brackets stay empty: "转至[]办理".
			name.setLength(name.length()-1);
		}
		name.append("]办理");
		opinion.setAuditorName(name.toString());
		opinion.setNodeColor(FlowStatusColorUtil.getStatusColorMap().get("shift"));
		opinion.setSignature(null);
		return opinion;
	}

	/**
	 * Returns the entity's name, or "未知" when the call succeeds without data. A failed call throws
	 * with the service's state and cause.
	 */
	private String parseEntityName(String entityId) {
		APIResult<PartyEntityPo> entityResult=partyEntityService.getByIdPartyType(entityId, null);
		if(entityResult.isSuccess()) {
			PartyEntityPo entityPo=entityResult.getData();
			if(BeanUtils.isNotEmpty(entityPo)) {
				return entityPo.getName();
			}else {
				return "未知";
			}
		}
		throw new NotRequiredI18nException(entityResult.getState(),entityResult.getCause());
	}
	
	/**
	 * Sets the employee party type on the IdKeyVo the caller passed in. IDs not found are simply
	 * absent from the map, and a failed call throws.
	 */
	private Map<String,String> parseEntityNames(IdKeyVo idKeyVo) {
		//转办人为员工 非PartyEntityPo，只传一个参数查询不到名称
		idKeyVo.setPartyType(PartyType.EMPLOYEE.getValue());
		Map<String,String> entityNames=Maps.newHashMap();
		APIResult<List<PartyEntityPo>> entitysResult=partyEntityService.findByIdsPartyType(idKeyVo);
		if(entitysResult.isSuccess()) {
			List<PartyEntityPo> entityPos=entitysResult.getData();
			if(BeanUtils.isNotEmpty(entityPos)) {
				for(PartyEntityPo entityPo:entityPos) {
					entityNames.put(entityPo.getId(), entityPo.getName());
				}
				return entityNames;
			}else {
				return entityNames;
			}
		}else {
			throw new NotRequiredI18nException(entitysResult.getState(),entitysResult.getCause());
		}
	}

	/**
	 * Reads the task's running change rows, where "id" is the current executor and "oid" is the
	 * owner. When delegators are hidden, each owner is removed. Each executor is moved to the end.
	 * For example, [A, B] with the row {id C, oid A} and hidden delegators gives [B, C].
	 */
	private void parseShiftExecutorIds(BpmApprovePo po, List<String> executorIds) {
		/**转办代办人处理 顺序：
		 * 1.转办
		 * 2.代理
		 * 3.原经办人仍然为当前审核人
		 * 4.代办人优先 
		*/
		List<Map<String, String>> lists=bpmTaskChangeRepository.findUserByTask(po.getTaskId(), "running");
		List<String> assignIds=new ArrayList<>();
		// With the limit switch off, the task's current assignees are loaded so that executors who
		// are also assignees can be recognised below.
		if(!isShitLimitOpen) {
			List<BpmTaskAssignPo> assigns= bpmTaskAssignRepository.getByTask(po.getTaskId());
			if(BeanUtils.isNotEmpty(assigns)) {
				for(BpmTaskAssignPo assign:assigns) {
					assignIds.add(assign.getExecutor());
				}
			}
		}
		List<String> theOwnerIsAlsoTheExecutorIds=new ArrayList<>();
		if(BeanUtils.isNotEmpty(lists)) {
			for(Map<String, String> map:lists) {
				String eid=map.get("id");
				String oid=map.get("oid");
				if(!delegatorVisible) {
					executorIds.remove(oid);
				}
				/**
				 * 1.开关关闭的情况下,若经办人为null则说明仍然是转办人自己开启的代办
				 * 2.转办人自己开启的代办，若转办人权限存在则说明可办理，若转办人权限不存在则不可办
				 * 3.所以关开关不应考虑原经办人状态是running的情况
				 */
				if(!isShitLimitOpen && BeanUtils.isNotEmpty(assignIds)&&assignIds.contains(eid)) {
					theOwnerIsAlsoTheExecutorIds.add(eid);
				}
				executorIds.remove(eid);
				executorIds.add(eid);
			}
		}
		// Appended after every running executor has been handled. The caller's dedup then keeps
		// only each first occurrence.
		if(BeanUtils.isNotEmpty(theOwnerIsAlsoTheExecutorIds)) {
			executorIds.addAll(theOwnerIsAlsoTheExecutorIds);
		}
	}
	/**
	 * Adds the user IDs of the managers of an org-manager executor, taken from getUserId, without
	 * repeats and skipping empty entries.
	 */
	private void parseOrgManagerExecutorIds(List<String> executorIds, String userId, Map<String,List<DefaultPartyUserPo>> orgManagerInfoMap) {
		if(BeanUtils.isEmpty(orgManagerInfoMap)) {
			return;
		}
		List<DefaultPartyUserPo> users=orgManagerInfoMap.get(userId);
		if(BeanUtils.isNotEmpty(users)) {
			DefaultPartyUserPo u=null;
			for(int idx=0 ; idx<users.size();idx++) {
				u=users.get(idx);
				if(JacksonUtil.isEmpty(u)) {
					continue;
				}
				String tmpUserId=u.getUserId();
				executorIds.remove(tmpUserId);
				executorIds.add(tmpUserId);
			}
		}
	}
	
	/**
	 * Adds the user ID of every member of the group. Does nothing when the group map is empty or
	 * the group was not found.
	 */
	private void parseGroupExecutorIds(List<String> executorIds, String userId, Map<String,PartyGroupPo> groupInfoMap) {
		if(BeanUtils.isEmpty(groupInfoMap)){
            return;
        }
		PartyGroupPo partyGroup=groupInfoMap.get(userId);
		if(BeanUtils.isEmpty(partyGroup)) {
			return;
		}
		List<PartyUserGroupPo> partyUserGroupPos=partyGroup.getPartyUserGroupPoList();
		for(PartyUserGroupPo  partyUserGroupPo:partyUserGroupPos) {
		 	executorIds.remove(partyUserGroupPo.getUserId());
	        executorIds.add(partyUserGroupPo.getUserId());
		}
	}
	
	/**
	 * Entity member lists are looked up by "executId:type", for example "o1:org". Here the user's
	 * getId is added, not a getUserId value.
	 */
	private void parseEntityExecutorIds(List<String> executorIds, QualifiedExecutor assign, Map<String,List<DefaultPartyUserPo>> partyInfoMap) {
		if(BeanUtils.isEmpty(partyInfoMap)) {
			return;
		}
		
		List<DefaultPartyUserPo> users=partyInfoMap.get(assign.getExecutId()+":" + assign.getType());
		if(BeanUtils.isNotEmpty(users)) {
			for(DefaultPartyUserPo user:users) {
				executorIds.remove(user.getId());
				executorIds.add(user.getId());
			}
		}
	}
	

	/**
	 * Mutates and returns the same list. It sets each status name from NodeStatus and, for
	 * auditors with employee data, sets name and photo and prefixes the opinion, so "ok" by Alice
	 * becomes "Alice:ok".
	 */
	public List<IBpmTaskApproval> setAuditorOpinion(List<IBpmTaskApproval> list) {
		Map<String, PartyEmployeePo> usrInfoMap=transferAuditorInfoInner(list);
		for(IBpmTaskApproval opinion :list) {
			BpmApprovePo  po = (BpmApprovePo)opinion;
			
			NodeStatus status=NodeStatus.fromKey(opinion.getStatus());
			po.setStatusName(status.getValue());
			String auditor=po.getAuditor();
			if(StringUtil.isNotBlank(auditor)&& BeanUtils.isNotEmpty(usrInfoMap)&& usrInfoMap.containsKey(auditor)) {
					po.setAuditorName(usrInfoMap.get(auditor).getName());
					po.setUserImg(usrInfoMap.get(auditor).getPhoto());
					po.setOpinion(usrInfoMap.get(auditor).getName()+":"+po.getOpinion());
			}
		}
		return list;
	}

	/**
	 * 分页查询 给审核信息设置审核人信息
	 * @param rs
	 * @return
	 */
	public Map<String,Object> setApprovalerName(Map<String,Object> rs){
		// The paged result's "data" list is replaced by a new list holding derived rows next to
		// the originals. Entries that are not BpmApprovePo are copied through unchanged.
		List<?> data=(List<?>)rs.get("data");
		
		if(BeanUtils.isEmpty(data)) {
			return rs;
		}
		
		Map<String, PartyEmployeePo> usrInfoMap=transferAuditorInfoInner2(data);
		Pair<Map<String,PartyEmployeePo>,Map<String,List<String>>> executorUsrInfoPair=transferExecutorInfoInner2(data);
		//返回：经办人信息，经办人ID
		Map<String,PartyEmployeePo> executorUsrInfoMap=executorUsrInfoPair.getFirst();
		Map<String,List<String>> executorApproveUsrInfoMap=executorUsrInfoPair.getSecond();
		
		Map<String,String> colorMap=FlowStatusColorUtil.getStatusColorMap();
		List<Object> rss=new ArrayList<>();
		Set<String> taskIdSet=new HashSet<>();
		for(Object d:data) {
			if(!(d instanceof BpmApprovePo)) {
				rss.add(d);
				continue;
			}
			BpmApprovePo bpmApprovel=(BpmApprovePo)d;
			
			 // 原任务中的执行人在转协办表中
			List<IBpmTaskApproval> bpmTaskApprovals=new ArrayList<IBpmTaskApproval>();
			
			if(historyChangeShow) {
				// Here the sign check always applies. Only unsigned tasks get their full change
				// history ahead of the record.
				Boolean isSign=bpmTaskSignRepository.isSign(bpmApprovel.getTaskId());
				if(!isSign && !taskIdSet.contains(bpmApprovel.getTaskId())) {
					parseShfit(bpmTaskApprovals,bpmApprovel);
					taskIdSet.add(bpmApprovel.getTaskId());
				}
			}
		
			// Change rows go first, then the record itself.
			rss.addAll(bpmTaskApprovals);
			rss.add(bpmApprovel);
			if(StringUtil.isNotBlank(bpmApprovel.getAuditor())) {
				if(BeanUtils.isNotEmpty(usrInfoMap)&& usrInfoMap.containsKey(bpmApprovel.getAuditor())) {
					bpmApprovel.setAuditorName(usrInfoMap.get(bpmApprovel.getAuditor()).getName());
					bpmApprovel.setUserImg(usrInfoMap.get(bpmApprovel.getAuditor()).getPhoto());
				}
			}else {
				if(BeanUtils.isNotEmpty(bpmApprovel.getQualifiedExecutor())) {
					String oppinion=bpmApprovel.getOpinion();
					List<QualifiedExecutor> result=new ArrayList<>();
			        List<String> executorIds=executorApproveUsrInfoMap.get(bpmApprovel.getId());
			        bpmApprovel.setQualfieds(null);
			        bpmApprovel.setQualifiedExecutor(null);
			        parseExecutor(bpmApprovel,oppinion,result,executorIds,executorUsrInfoMap);
			        bpmApprovel.setQualfieds(JacksonUtil.toJsonString(result));
					bpmApprovel.setQualifiedExecutor(result);
				}
			}
			
			bpmApprovel.setNodeColor(colorMap.get(bpmApprovel.getStatus()));
			
			//原执行人（非任务执行人）也会执行的情况（非流程设计人一开始设置的，或者也有可能是转办人设置的）处理
			if(historyChangeShow&& !taskIdSet.contains(bpmApprovel.getTaskId())) {
				parseShift2(rss,bpmApprovel);
				taskIdSet.add(bpmApprovel.getTaskId());
			}
		}
		rs.put("data", rss);
		return rs;
	}
	
	/**
	 * Same result as transferAuditorInfoInner, but it skips entries of other types and calls the
	 * service even when no auditor IDs were found.
	 */
	private Map<String,PartyEmployeePo> transferAuditorInfoInner2(List<?> list){
		List<String> transferEmployeeIds=new ArrayList<>();
		for(Object d:list) {
			if(!(d instanceof BpmApprovePo)) {
				continue;
			}
			BpmApprovePo bpmApprovel=(BpmApprovePo)d;
			String auditor=bpmApprovel.getAuditor();
			if(StringUtil.isNotEmpty(auditor)) {
				transferEmployeeIds.remove(auditor);
				transferEmployeeIds.add(auditor);
			}
		}
		IdKeyVo idKeyVo=new IdKeyVo();
		idKeyVo.setIds(transferEmployeeIds);
		APIResult<List<PartyEmployeePo>> userResult=partyEmployeeService.findByIds(idKeyVo);
		if(userResult.isSuccess()) {
			List<PartyEmployeePo> usrInfos=userResult.getData();
			if(BeanUtils.isNotEmpty(usrInfos)) {
				Map<String,PartyEmployeePo> usrInfoMap=Maps.newHashMap();
				for(PartyEmployeePo usrInfo :usrInfos) {
					if(BeanUtils.isEmpty(usrInfo)) {
						continue;
					}
					usrInfoMap.put(usrInfo.getId(), usrInfo);
				}
				return usrInfoMap;
			}
		}
		return Maps.newHashMap();
	}

	/**
	 * Mirrors transferExecutorInfoInner for a mixed list. The first pass fetches "party" executors
	 * only. The group, entity and org-manager lookups run one after another, with no merge switch,
	 * and a failed lookup leaves its map empty instead of throwing.
	 */
	private Pair<Map<String,PartyEmployeePo>,Map<String,List<String>>> transferExecutorInfoInner2(List<?> list){
		List<String> userIds=new ArrayList<>();
		for(Object d:list) {
			if(!(d instanceof BpmApprovePo)) {
				continue;
			}
			BpmApprovePo  po = (BpmApprovePo)d;
			String auditor=po.getAuditor();
			if(StringUtil.isBlank(auditor)) {
				if(BeanUtils.isNotEmpty(po.getQualifiedExecutor())) {
					List<QualifiedExecutor> users=po.getQualifiedExecutor();
					for(QualifiedExecutor user:users) {
						if("party".equals(user.getType())) {
							String userId=user.getExecutId();
							userIds.remove(userId);
							userIds.add(userId);
						}
				    }
			  }
			}
		}
		IdKeyVo idKeyVo=new IdKeyVo();
		idKeyVo.setIds(userIds);
		APIResult<List<PartyEntityPo>> userResult=partyEntityService.findByIds(idKeyVo);
		Map<String,PartyEntityPo> usrInfoMap=Maps.newHashMap();
		if(userResult.isSuccess()) {
			List<PartyEntityPo> usrInfos=userResult.getData();
			if(BeanUtils.isNotEmpty(usrInfos)) {
				for(PartyEntityPo usrInfo :usrInfos) {
					if(BeanUtils.isEmpty(usrInfo)) {
						continue;
					}
					usrInfoMap.put(usrInfo.getId(), usrInfo);
				}
			}
	   }
	   
		List<String> transferGroupExecutorIds=new ArrayList<>();
		List<PartyVo> transferEntityExecutorIds=new ArrayList<>();
		List<String> transferOrgManagerExecutorIds=new ArrayList<>();
		for(Object d:list) {
			if(!(d instanceof BpmApprovePo)) {
				continue;
			}
			BpmApprovePo  po = (BpmApprovePo)d;
			String auditor=po.getAuditor();
			if(StringUtil.isBlank(auditor)) {
				if(BeanUtils.isNotEmpty(po.getQualifiedExecutor())) {
					List<QualifiedExecutor> users=po.getQualifiedExecutor();
					for(QualifiedExecutor user:users) {
						String userId=user.getExecutId();
						if("party".equals(user.getType())) {
							usrInfoMap.get(userId);
							if(usrInfoMap.containsKey(userId)) {
							   user.setType(usrInfoMap.get(userId).getPartyType());
							}
						}
						if("group".equals(user.getType())) {
							transferGroupExecutorIds.add(userId);
						}else if("org".equals(user.getType())||"position".equals(user.getType())||"role".equals(user.getType())) {
							transferEntityExecutorIds.add(new PartyVo(user.getType(),userId));
						}else if("orgManager".equals(user.getType())) {
							transferOrgManagerExecutorIds.add(userId);
						}
					}
				}
			}
		}
		
		idKeyVo=new IdKeyVo();
		idKeyVo.setIds(transferGroupExecutorIds);
		APIResult<List<PartyGroupPo>> groupResult=partyGroupService.loadByIds(idKeyVo);
		Map<String,PartyGroupPo> groupInfoMap=Maps.newHashMap();
		if(groupResult.isSuccess()) {
			List<PartyGroupPo> usrInfos=groupResult.getData();
			if(BeanUtils.isNotEmpty(usrInfos)) {
				for(PartyGroupPo usrInfo :usrInfos) {
					if(BeanUtils.isEmpty(usrInfo)) {
						continue;
					}
					groupInfoMap.put(usrInfo.getId(), usrInfo);
				}
			}
		}
		
		APIResult<Map<String,List<DefaultPartyUserPo>>> partyResult=partyUserService.findByPartys(transferEntityExecutorIds);
		Map<String,List<DefaultPartyUserPo>> partyInfoMap=Maps.newHashMap();
		if(partyResult.isSuccess()) {
			Map<String,List<DefaultPartyUserPo>> usrInfos=partyResult.getData();
			if(BeanUtils.isNotEmpty(usrInfos)) {
				// A non-empty service map replaces the local empty map.
				partyInfoMap=usrInfos;
			}
		}
		
		APIResult<Map<String,List<DefaultPartyUserPo>>> orgManagerResult=partyUserService.findByOrgManagers(transferOrgManagerExecutorIds);
		Map<String,List<DefaultPartyUserPo>> orgManagerInfoMap=Maps.newHashMap();
		if(orgManagerResult.isSuccess()) {
			Map<String,List<DefaultPartyUserPo>> usrInfos=orgManagerResult.getData();
			if(BeanUtils.isNotEmpty(usrInfos)) {
				orgManagerInfoMap=usrInfos;
			}
		}

		Map<String,List<String>> executorIdsMap=Maps.newHashMap();
		List<String> transferExecutorIds=new ArrayList<>();
		for(Object d:list) {
			if(!(d instanceof BpmApprovePo)) {
				continue;
			}
			BpmApprovePo  po = (BpmApprovePo)d;
			String auditor=po.getAuditor();
			if(StringUtil.isBlank(auditor)) {
				//转办代办人处理
				if(BeanUtils.isNotEmpty(po.getQualifiedExecutor())) {
					List<QualifiedExecutor> users=po.getQualifiedExecutor();
					List<String> executorIds=new ArrayList<>();
					for(QualifiedExecutor user:users) {
						String userId=user.getExecutId();
						//数据转换
						if("group".equals(user.getType())) {
							parseGroupExecutorIds(executorIds,userId,groupInfoMap);
						}else if("employee".equals(user.getType())) {
							executorIds.add(userId);
						}else if("org".equals(user.getType())||"position".equals(user.getType())||"role".equals(user.getType())) {
							parseEntityExecutorIds(executorIds,user,partyInfoMap);
						}else if("orgManager".equals(user.getType())) {
							parseOrgManagerExecutorIds(executorIds,userId,orgManagerInfoMap);
						}
				    }
				    //1.转办、2.代理、3.原经办人仍然为当前审核人、4.代办人优先
					parseShiftExecutorIds(po,executorIds);
					executorIds=new ArrayList<>(new LinkedHashSet(executorIds));
					executorIdsMap.put(po.getId(), executorIds);
					transferExecutorIds.removeAll(executorIds);
					transferExecutorIds.addAll(executorIds);
			
				}
			}
	   }
		idKeyVo=new IdKeyVo();
		idKeyVo.setIds(transferExecutorIds);
		APIResult<List<PartyEmployeePo>> employeeResult=partyEmployeeService.findByIds(idKeyVo);
		if(employeeResult.isSuccess()) {
			List<PartyEmployeePo> usrInfos=employeeResult.getData();
			if(BeanUtils.isNotEmpty(usrInfos)) {
				Map<String,PartyEmployeePo> employeeInfoMap=Maps.newHashMap();
				for(PartyEmployeePo usrInfo :usrInfos) {
					if(BeanUtils.isEmpty(usrInfo)) {
						continue;
					}
					employeeInfoMap.put(usrInfo.getId(), usrInfo);
				}
				return Pair.of(employeeInfoMap,executorIdsMap);
			}
		}
		return Pair.of(Maps.newHashMap(),Maps.newHashMap());
	}
	
	/**
	 * Unlike parseShfit, only cancelled changes produce rows here: a "shift" row followed by an
	 * "unshift" row, both appended after the record.
	 */
	private void parseShift2(List<Object> rs, BpmApprovePo po) {
		List<BpmTaskChangePo> changes=bpmTaskChangeRepository.findByTaskCascade(po.getTaskId(), null);
		
		 //开关关闭的情况下，取消的用户和转办是用户关联的权限才相关联
		Map<String,String> unlimitedShiftMap=new HashMap<>();
		if(!isShitLimitOpen) {
			BpmChangeUtil.unlimitedParseShift(changes,unlimitedShiftMap);
		}
		
		if(BeanUtils.isNotEmpty(changes)) {
			//将名称都组合到一起，准备只需要一次就行了
			StringBuilder name=new StringBuilder();
			for(BpmTaskChangePo change:changes) {
				String changeId=change.getId();
				name.setLength(0);
				if("cancel".equals(change.getStatus())) {
					addChange2(rs,po,name,change);
					name.setLength(0);
					if(!isShitLimitOpen) {
						if(BeanUtils.isNotEmpty(unlimitedShiftMap) && unlimitedShiftMap.containsKey(changeId)) {
							addUnChange2(rs,po,name,change,unlimitedShiftMap.get(changeId));
						}
					}else {
						addUnChange2(rs,po,name,change,change.getOwnerId());
					}
				}
			}
		}
	}
	
	/**
	 * Appends the "unshift" row to the mixed output list.
	 */
	private void addUnChange2(List<Object> rs, BpmApprovePo po, StringBuilder name, BpmTaskChangePo change,String ownerId) {
		BpmApprovePo opinion=unChange(po,name,change,ownerId);
		rs.add(opinion);
	}
	
	/**
	 * Appends the "shift" row to the mixed output list.
	 */
	private void addChange2(List<Object> rs, BpmApprovePo po, StringBuilder name, BpmTaskChangePo change) {
		BpmApprovePo opinion=change(po,name,change);
		rs.add(opinion);
	}
	
	/**
	 * When skipping is enabled and the second history entry is a SKIP by the same auditor as the
	 * first, that entry is removed. For example, [start by A, skip by A, approve by B] becomes
	 * [start by A, approve by B]. The list from findApprovalHis must allow removal.
	 */
	@Override
	public List<IBpmTaskApproval> findApprovalHisIgnoreFirstSkip(String procInstId,String curUser) {
		List<IBpmTaskApproval> hisList=this.findApprovalHis(procInstId,curUser);
		if(this.skipFirstNode && hisList.size()>=2) {
			IBpmTaskApproval his0=hisList.get(0);
			IBpmTaskApproval his1=hisList.get(1);
			if(NodeStatus.SKIP.getKey().equals(his1.getStatus()) && StringUtil.isNotEmpty(his0.getAuditor())
					&& his0.getAuditor().equals(his1.getAuditor())) {
				hisList.remove(1);
			}
		}
		return hisList;
	}
}
