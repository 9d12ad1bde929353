/*
 * Answers approval-history queries for process instances. Records are read from the runtime
 * approval repository, and from the history repository when that yields nothing. Countersign
 * records are either collapsed into one summary row per vote batch (mergeSignApproval with
 * addFirstSign, transStatus and transCompleteTime) or cut down to one batch (filterApprovalSign).
 * Users that bpmTaskChangeRepository.findUserByTask reports for a task under "cancel" are dropped
 * from qualifier lists in several paths, and a trailing pending record can gain agent assignees
 * from running task changes. Node lookups fall back to the node's configured identities when no
 * approval exists, and call-activity records are grouped per sub-instance.
 */
package com.lc.ibps.bpmn.service.impl;

import com.google.common.collect.Lists;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * <pre> 
 * 描述：流程任务审批记录 服务实现类
 *
 * </pre>
 */
@Transactional()
public abstract class BpmApprovalServiceImpl implements BpmApprovalService {
	/**
	 * Read only by filterAgent: when false, the original owner entry is removed from the pending
	 * record's qualifier list once its agents are appended; when true, the owner stays beside
	 * them.
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean visible;
	/**
	 * 是否开启转办限制：开启时在审批记录中追加转代理人信息
	 */
	@Value("${bpm.shift-limit.open:true}")
	private boolean isShitLimitOpen;
	
	/**
	 * Read by getNodeApprovalMap: when true, executor-based and auditor-based results are combined
	 * for every node; when false, only countersign nodes combine them and other nodes return the
	 * first non-empty pass.
	 */
	@Value("${bpm.graph.option.show.all:true}")
	private boolean isShowAllOption;
    /**
     * Dependencies are injected through setters; each field is declared right after its setter.
     */
    @Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}

	private BpmApprove bpmApproveDomain;
	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

    private BpmApproveRepository bpmApproveRepository;
	@Autowired
	public void setBpmApproveHisRepository(BpmApproveHisRepository bpmApproveHisRepository) {
		this.bpmApproveHisRepository = bpmApproveHisRepository;
	}

    private BpmApproveHisRepository bpmApproveHisRepository;
	@Autowired
	public void setBpmIdentityService(BpmIdentityService bpmIdentityService) {
		this.bpmIdentityService = bpmIdentityService;
	}

	private BpmIdentityService bpmIdentityService;
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

    private BpmInstRepository bpmInstRepository;
    /**
     * Protected, like bpmTaskChangeRepository, so concrete subclasses can use it directly.
     */
    protected BpmTaskSignRepository bpmTaskSignRepository;
    
    @Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository = bpmTaskSignRepository;
	}
    
	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}

    private BpmInstHisRepository bpmInstHisRepository;
	private IBpmDefineReader bpmDefineReader;
	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}
	
	private BpmDefineRepository bpmDefineRepository;
	
	@Autowired
	@Lazy
    public void setBpmDefineRepository(
            BpmDefineRepository bpmDefineRepository) {
        this.bpmDefineRepository = bpmDefineRepository;
    }

	protected BpmTaskChangeRepository bpmTaskChangeRepository;
	@Autowired
	public void setBpmTaskChangeRepository(BpmTaskChangeRepository bpmTaskChangeRepository) {
		this.bpmTaskChangeRepository = bpmTaskChangeRepository;
	}

	public List<IBpmTaskApproval> findInstApproves(String procInstId) {
		// Each repository flag set before a query is cleared right after it, so the flags never
		// carry over to the repository's next caller.
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.getByInstId(procInstId);
		bpmApproveRepository.removeForUpdate();
		return convert(list);
	}

	/**
	 * 查找某节点的审批记录。
	 *
	 * @param instId
	 * @param nodeId
	 * @param isAuditorNull 是否是按执行人查询，否则按产生的审批信息(审批人字段执行不为空的)查询
	 * @return
	 */
	public List<IBpmTaskApproval> findByInstNodeId(String instId, String nodeId, boolean isAuditorNull) {
    	
		// isAuditorNull is passed through unchanged; getNodeApprovalMap calls this with true
		// (query by executor) and then with false (query by recorded auditor).
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.findByInstNodeId(instId, nodeId, isAuditorNull);
		bpmApproveRepository.removeForUpdate();
		return convert(list);
	}

	/**
	 * Same query as findByInstNodeId against the history repository; used when the runtime
	 * instance no longer exists.
	 */
	public List<IBpmTaskApproval> findHisByInstNodeId(String instId, String nodeId, boolean isAuditorNull) {
    	bpmApproveHisRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveHisRepository.findHisByInstNodeId(instId, nodeId, isAuditorNull);
		bpmApproveHisRepository.removeForUpdate();
		return convert(list);
	}

	public List<IBpmTaskApproval> getFormOpinionByInstId(String procInstId) {
    	bpmApproveRepository.setForUpdate();
        List<BpmApprovePo> list = bpmApproveRepository.getFormOpinionByInstId(procInstId);
        bpmApproveRepository.removeForUpdate();
        return convert(list);
    }

	/**
	 * Returns the records of one countersign vote batch, without merging them into a summary row.
	 */
	@Override
	public List<IBpmTaskApproval> findSignApprovalHis(String batch) {
		// The batch rows give both the instance id and the task ids that filterApprovalSign keeps;
		// an unknown batch returns an empty list at once.
		List<BpmTaskSignPo> taskSignPoList = bpmTaskSignRepository.findByBatch(batch);
		if(BeanUtils.isEmpty(taskSignPoList)){
			return Collections.emptyList();
		}
		// All rows of one batch belong to one instance, so the first row's instance id is enough.
		String procInstId = taskSignPoList.get(0).getInstId();
		
		bpmApproveRepository.setForUpdate();
		bpmApproveRepository.setSkipCache();
		// 1. 根据实例id 获取运行时数据
		List<BpmApprovePo> list = bpmApproveRepository.getByInstId(procInstId);
		bpmApproveRepository.removeForUpdate();
		bpmApproveRepository.removeSkipCache();
		
		// 2. 若实例已结束(运行时数据为空) 则获取历史数据
		if (BeanUtils.isEmpty(list)) {
			// An empty runtime result means the instance has finished, so its records are read
			// from history instead.
			bpmApproveHisRepository.setForUpdate();
			bpmApproveHisRepository.setSkipCache();
			list = bpmApproveHisRepository.queryHistorys(procInstId);
			bpmApproveHisRepository.removeSkipCache();
			bpmApproveHisRepository.removeForUpdate();
		}
		
		// Copied into a list created here because filterApprovalSign removes entries through its
		// iterator.
		List<BpmApprovePo> newList = Lists.newArrayList();
		if(BeanUtils.isNotEmpty(list)){
			newList.addAll(list);
		}

		// 3. 后台过滤会签分票信息
		filterApprovalSign(newList, taskSignPoList);
		
		return convert(newList);
	}
	
    /**
     * Fills statusName from NodeStatus.fromKey on the same objects and returns them in repository
     * order; null or empty input gives an empty list.
     */
    private List<IBpmTaskApproval> convert(List<BpmApprovePo> list) {
        if (BeanUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        List<IBpmTaskApproval> rtnList = new ArrayList<IBpmTaskApproval>();
        for (BpmApprovePo opinion : list) {
            NodeStatus status = NodeStatus.fromKey(opinion.getStatus());
            opinion.setStatusName(status.getValue());
            rtnList.add(opinion);
        }
        return rtnList;
    }
	
	/**
	 * 获取流程实例审批记录
	 * @param procInstId 流程实例ID
	 * @param curUser 当前用户信息
	 * @return
	 */
	public List<IBpmTaskApproval> findApprovalHis(String procInstId,String curUser) {
		// 取出该实例对应的运行时流程
		IBpmProcInst procInst = bpmInstRepository.get(procInstId);
		// 从运行时获取审批记录
		bpmApproveRepository.setForUpdate();
		// Skip-cache is set in addition to for-update so the history view reads current rows.
		bpmApproveRepository.setSkipCache();
		List<BpmApprovePo> list = bpmApproveRepository.getByInstId(procInstId);
		bpmApproveRepository.removeForUpdate();
		bpmApproveRepository.removeSkipCache();
		// 追加转代理人的信息
		if(isShitLimitOpen){
			filterAgent(list);
		}

		// 若实例已结束（运行时数据为空）则获取历史数据
		if (BeanUtils.isEmpty(list) || BeanUtils.isEmpty(procInst)) {
			// Either an empty runtime record list or a missing runtime instance switches both the
			// instance and the list to history data.
			procInst=bpmInstHisRepository.get(procInstId);
			bpmApproveHisRepository.setForUpdate();
			bpmApproveHisRepository.setSkipCache();
			list = bpmApproveHisRepository.queryHistorys(procInstId);
			bpmApproveHisRepository.removeSkipCache();
			bpmApproveHisRepository.removeForUpdate();
		}
		
		// Merging comes before marking, so the summary rows created by addFirstSign are checked
		// for call activities too; on empty input both steps return null, and convertSign turns
		// that into an empty list.
		list = mergeSignApproval(list);
		// 标记子流程节点
		
		list = signCallSubApproval(list);
		
		// Each history view is recorded as a FLOW_HISTORY operation for the current user.
		saveLog(procInst,BpmOperTypeEnum.FLOW_HISTORY, curUser);
		
		return convertSign(list);
	}

	/**
	 * Only the last record is changed, and only when it is PENDING: its qualifier JSON gains the
	 * users that running task changes assigned for owners listed in it.
	 */
	private void filterAgent(List<BpmApprovePo> list) {
		if(BeanUtils.isEmpty(list)){
			return;
		}
		// 最后一条是待办的，将代理人信息追加进去
		if(NodeStatus.PENDING.getKey().equals(list.get(list.size()-1).getStatus())){
			// 取出最后一条就是当前人的审批，
			BpmApprovePo po = list.get(list.size()-1);
			// 当前人是转代理的
			String qualfields = po.getQualfieds();
			// The qualifier JSON is handled as generic maps with keys id, name, type and, once
			// marked, agentId.
			List<Map> jsonList = JacksonUtil.getDTOList(qualfields, Map.class);
			List<Map> agentMap = new ArrayList<Map>();
			// Only task changes still in running status are considered.
			List<BpmTaskChangePo> bpmTaskChangePos = bpmTaskChangeRepository.findByTask(po.getTaskId(), ProcInstStatus.STATUS_RUNNING.getKey());
			for(BpmTaskChangePo bpmTaskChangePo : bpmTaskChangePos){
				Iterator<Map> it= jsonList.iterator();
				while(it.hasNext()){
					Map item=it.next();
					// Example: qualifiers [A] and a running change owned by A and assigned to B
					// give [B] when visible is false, and [A, B] when it is true.
					if(bpmTaskChangePo.getOwnerId().equals(item.get("id"))){
						if(!visible){
							it.remove();
						}
						// loadCascade is needed because findByTask rows do not carry the assignee
						// list used below.
						BpmTaskChangePo bpmTaskChangePoTmp = bpmTaskChangeRepository.loadCascade(bpmTaskChangePo.getId());
						List<BpmTaskChangeAssignPo> assigns = bpmTaskChangePoTmp.getBpmTaskChangeAssignPoList();
						for(BpmTaskChangeAssignPo assign : assigns){
							// 转代理人变成执行人
							Map<String, Object> user = new HashMap();
							user.put("id",assign.getExecutor());
							user.put("name", assign.getExecutorName());
							user.put("type", PartyType.EMPLOYEE.getValue());
							
							//已经是执行人，打上代理记号
							boolean has = false;
							// An assignee who is already a qualifier is not added a second time;
							// their existing entry gets agentId set to the owner instead.
							Iterator<Map> ite= jsonList.iterator();
							while(ite.hasNext()){
								Map nextMap = ite.next();
								if(assign.getExecutor().equals(nextMap.get("id"))){
									has = true;
									nextMap.put("agentId", bpmTaskChangePo.getOwnerId());
									break;
								}
							}
							// New assignees are collected apart and appended after the scan, so
							// jsonList does not grow while its iterators are in use.
							if(!has){
								agentMap.add(user);
							}
						}
					}
				}
			}
			
			// A null or empty parse result is replaced with a new list so addAll and serialization
			// still work.
			if(BeanUtils.isEmpty(jsonList)){
				jsonList = new ArrayList<Map>();
			}
			jsonList.addAll(agentMap);
			po.setQualfieds(JacksonUtil.toJsonString(jsonList));
			list.set(list.size()-1, po);
		}
		
	}

	/**
	 * Sets callSub on each record whose taskKey names a call-activity node in its own instance's
	 * definition; null for empty input.
	 */
	private List<BpmApprovePo> signCallSubApproval(List<BpmApprovePo> list) {
		if (BeanUtils.isEmpty(list)) {
			return null;
		}
		for (BpmApprovePo opinion : list) {
			String instId = opinion.getProcInstId();
			IBpmProcInst instPo = bpmInstRepository.get(instId);
			// The instance is looked up in runtime first, then in history; records whose instance
			// is in neither are left unmarked.
			if (BeanUtils.isEmpty(instPo)) {
				instPo = bpmInstHisRepository.get(instId);
			}
			if (BeanUtils.isEmpty(instPo)) {
				continue;
			}
			String defId = instPo.getProcDefId();
			IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(defId, opinion.getTaskKey());
			if (!BeanUtils.isEmpty(nodeDefine)&& (nodeDefine instanceof CallActivityNodeDefine)) {
				opinion.setCallSub(true);
			}
		}
		return list;
	}
	
	 /**
     * 将审批信息转换为会签审批信息列表
     *
     * @param list
     * @return
     */
    private List<IBpmTaskApproval> convertSign(List<BpmApprovePo> list) {
        // Same status-name fill as convert; kept separate for the merged list of findApprovalHis.
        if (BeanUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        List<IBpmTaskApproval> rtnList = new ArrayList<IBpmTaskApproval>();
        for (BpmApprovePo opinion : list) {
            NodeStatus status = NodeStatus.fromKey(opinion.getStatus());
            opinion.setStatusName(status.getValue());
            rtnList.add(opinion);
        }
        return rtnList;
    }
    
	/**
	 * 合并会签审批记录
	 * @param list
	 * @return
	 */
	private List<BpmApprovePo> mergeSignApproval(List<BpmApprovePo> list) {
		// Returns null rather than an empty list; callers downstream must accept that.
		if(BeanUtils.isEmpty(list)){
			return null;
		}
		// rs keeps the input order: plain records pass through, and each countersign batch adds
		// one summary row where its first record appeared. Example: [R1, S1(b1), S2(b1), R2] gives
		// [R1, summary(b1), R2].
		List<BpmApprovePo> rs = new ArrayList<BpmApprovePo>();
		List<QualifiedExecutor> qeList = null;
		BpmTaskSignPo taskSignPo = null;
		String batch = null;
		// batchSet holds every batch already summarized, so a batch met again after a plain record
		// reset batch gets no second summary row.
		Set<String> batchSet = new HashSet<String>();
		BpmApprovePo approvalSignPo = null;
		
		for(BpmApprovePo approvalPo : list){
			// Parsed once per record; used both to find the sign row and, for plain records,
			// attached as their executor list.
			qeList = BpmApprovalUtil.buildQualifiedExecutor(approvalPo.getQualfieds());
			// Only records whose task the sign repository reports as countersign are merged; a
			// blank task id counts as plain.
			if(StringUtil.isNotBlank(approvalPo.getTaskId()) && bpmTaskSignRepository.isSign(approvalPo.getTaskId())){// 判断是否是会签，如果是会签就要合并此记录
				// 这里一定要遍历，取出只要取出当前正在执行的会签任务
				for(QualifiedExecutor qe : qeList){
					// An agent id, when present, is the key the sign row was stored under;
					// otherwise the executor id is used. The loop stops at the first qualifier
					// that finds a row.
					if(StringUtil.isNotBlank(qe.getAgentId())){
						taskSignPo = bpmTaskSignRepository.getByTaskId(approvalPo.getTaskId(), qe.getAgentId());
					}else{
						taskSignPo = bpmTaskSignRepository.getByTaskId(approvalPo.getTaskId(), qe.getExecutId());
					}
					if(null != taskSignPo){
						break;
					}
				}
				// taskSignPo keeps its value across records, so this check skips a record only
				// while no sign row has been found in any earlier record.
				if(null == taskSignPo){
					continue;
				}
				// A blank batch means the previous record was plain or this is the first record,
				// so a new group starts here.
				if(StringUtil.isBlank(batch)){
					batch = taskSignPo.getBatch();
					if(!batchSet.contains(batch)){
						approvalSignPo = addFirstSign(rs, batch, approvalPo);
					}
				}
				
				// The same batch continues the current summary; a different batch switches groups
				// and, when unseen, creates its summary first.
				if(taskSignPo.getBatch().equals(batch)){
					mergeSameSignQualfieds(approvalSignPo, approvalPo);
				}else{
					batch = taskSignPo.getBatch();
					if(!batchSet.contains(batch)){
						approvalSignPo = addFirstSign(rs, batch, approvalPo);
					}
					mergeSameSignQualfieds(approvalSignPo, approvalPo);
				}
				
				// One manually ended member marks the whole summary row as manually ended,
				// overriding the status from transStatus.
				if(NodeStatus.MANUAL_END.getKey().equals(approvalPo.getStatus())){
					approvalSignPo.setStatus(NodeStatus.MANUAL_END.getKey());
					approvalSignPo.setStatusName(NodeStatus.MANUAL_END.getValue());
				}
				batchSet.add(batch);
			}else{
				// Plain records get their parsed qualifiers attached and reset batch, so the next
				// countersign record starts a new group.
				approvalPo.setQualifiedExecutor(qeList);
				rs.add(approvalPo);
				batch = null;
			}
		}
		return rs;
	}

	private void mergeSameSignQualfieds(BpmApprovePo approvalSignPo,
			BpmApprovePo approvalPo) {
		// The summary's qualifier JSON is merged first, then parsed again so qualifiedExecutor
		// matches the merged string.
		BpmApprovalUtil.mergeQualfieds(bpmTaskChangeRepository, approvalSignPo, approvalPo);
		List<QualifiedExecutor> qualifiedExecutors = BpmApprovalUtil.buildQualifiedExecutor(approvalSignPo.getQualfieds());
		approvalSignPo.setQualifiedExecutor(qualifiedExecutors);
	}

	/**
	 * Builds the summary row for a batch from its first record, appends it to rs and returns it
	 * for later merges.
	 */
	private BpmApprovePo addFirstSign(List<BpmApprovePo> rs, String batch,
			BpmApprovePo approvalPo) {
		// A new object rather than the stored record, so changes here do not touch the record
		// itself.
		BpmApprovePo approvalSignPo = new BpmApprovePo();
		BeanUtils.copyNotNullProperties(approvalSignPo, approvalPo);
		approvalSignPo.setSignature(null);
		// A fresh id keeps the summary distinct from the record it was copied from; addApproveId
		// below keeps the link back.
		approvalSignPo.setId(UniqueIdUtil.getId());
		approvalSignPo.setBatch(batch);
		// Status and completion time come from all sign rows of the batch, not from the one
		// record.
		List<BpmTaskSignPo> taskSignPoList = bpmTaskSignRepository.findByBatch(batch);
		
		// Example: vote rows [no result, OPPOSE, AGREE] give SIGN_NO_PASS, because only the first
		// voted row counts.
		String status = transStatus(taskSignPoList);
		NodeStatus nstatus = NodeStatus.fromKey(status);
		approvalSignPo.setStatus(status);
		approvalSignPo.setStatusName(nstatus.getValue());
		
		//完成时间 
		Date completeTime = transCompleteTime(taskSignPoList);
		// Null when nobody in the batch has voted yet.
		approvalSignPo.setCompleteTime(completeTime);
		// 审批人、执行人
		if(StringUtil.isNotBlank(approvalSignPo.getAuditor())){
			// With a recorded auditor, the qualifier list shrinks to that single employee.
			approvalSignPo.setQualfieds(StringUtil.build("[{\"id\":\"",approvalSignPo.getAuditor(),"\",\"type\":\"employee\"}]"));
			// The opinion becomes auditor-tagged, with 无 when blank; for example auditor u1 and a
			// blank opinion give `u1`:无;.
			approvalSignPo.setOpinion(StringUtil.build("`",approvalSignPo.getAuditor(),"`:",(StringUtil.isBlank(approvalSignPo.getOpinion())?"无":approvalSignPo.getOpinion()),";"));
		}
		// Cleared so the summary shows no single auditor.
		approvalSignPo.setAuditor(""); // 不显示
		approvalSignPo.addApproveId(approvalPo.getId());
		
		// 转办过滤
		String qualfieds = approvalSignPo.getQualfieds();
		// Users cancelled on the task are removed from the summary's qualifiers; the JSON is
		// rewritten only when the cancel lookup returns someone.
		List<QualifiedExecutor> qualifiedExecutors = BpmApprovalUtil.buildQualifiedExecutor(qualfieds);
		if(BeanUtils.isNotEmpty(qualifiedExecutors)){
			List<Map<String, String>> lists2 = bpmTaskChangeRepository.findUserByTask(approvalSignPo.getTaskId(), "cancel");
			if(BeanUtils.isNotEmpty(lists2)){
				for(Map<String, String> map: lists2){
					String eid = map.get("id");
					Iterator<QualifiedExecutor> ite = qualifiedExecutors.iterator();
					while(ite.hasNext()){
						QualifiedExecutor qualifiedExecutor = ite.next();
						if(qualifiedExecutor.getExecutId().equals(eid)){
							ite.remove();
						}
					}
				}
				approvalSignPo.setQualfieds(BpmApprovalUtil.buildQualifiedExecutorStr(qualifiedExecutors));
			}
		}
		rs.add(approvalSignPo);
		return approvalSignPo;
	}
	
	/**
	 * Vote time of the first row, in repository order, that has a sign result; null if none has.
	 */
	private Date transCompleteTime(List<BpmTaskSignPo> taskSignPoList) {
		Date completeTime = null;
		for(BpmTaskSignPo po : taskSignPoList){
			if(StringUtil.isNotEmpty(po.getSignResult())){
				completeTime = po.getVoteTime();
				break;
			}
		}
		return completeTime;
	}

	/**
	 * 会签流程结果转换成任务审批状态
	 * @param taskSignPoList
	 * @return
	 */
	private String transStatus(List<BpmTaskSignPo> taskSignPoList) {
		// Default is PENDING; only the first row with a non-empty result decides, mapping AGREE to
		// SIGN_PASS, OPPOSE to SIGN_NO_PASS and any other value unchanged.
		String signResult = NodeStatus.PENDING.getKey();
		for(BpmTaskSignPo po : taskSignPoList){
			if(StringUtil.isNotEmpty(po.getSignResult())){
				if(NodeStatus.AGREE.getKey().equals(po.getSignResult())){
					signResult = NodeStatus.SIGN_PASS.getKey();
				}else if(NodeStatus.OPPOSE.getKey().equals(po.getSignResult())){
					signResult = NodeStatus.SIGN_NO_PASS.getKey();
				}else{
					signResult = po.getSignResult();
				}
				break;
			}
		}
		return signResult;
	}

	/**
	 * 只保留属于该批次会签分票的审批记录，过滤掉其他记录，
	 * 并去掉已取消的执行人
	 * @param list
	 */
	private void filterApprovalSign(List<BpmApprovePo> list, List<BpmTaskSignPo> taskSignPoList) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// 遍历审批记录，保留该批次的分票记录
		Iterator<BpmApprovePo> iterator = list.iterator();
		// Removes every record whose task id is not among the batch's sign rows, in place.
		while (iterator.hasNext()) {
			BpmApprovePo bpmApprovePo = iterator.next();
			// A record with an empty task id is never a match and is removed.
			if(isSignApproval(taskSignPoList,bpmApprovePo.getTaskId())){
				List<QualifiedExecutor> qualifiedExecutors = BpmApprovalUtil.buildQualifiedExecutor(bpmApprovePo.getQualfieds());
				// 过滤掉取消了的执行人
				List<Map<String, String>> lists2 = bpmTaskChangeRepository.findUserByTask(bpmApprovePo.getTaskId(), "cancel");
				if(BeanUtils.isNotEmpty(lists2)){
					for(Map<String, String> map: lists2){
						String eid = map.get("id");
						Iterator<QualifiedExecutor> ite = qualifiedExecutors.iterator();
						while(ite.hasNext()){
							QualifiedExecutor qualifiedExecutor = ite.next();
							if(qualifiedExecutor.getExecutId().equals(eid)){
								ite.remove();
							}
						}
					}
				}
				
				bpmApprovePo.setQualifiedExecutor(qualifiedExecutors);
			} else{
				iterator.remove();
			}
		}
	}

	/**
	 * 获取子流程审批记录
	 */
	public List<List<IBpmTaskApproval>> findCallSubApprovalHis(String procInstanceId, String nodeId) {
		// The parent instance is looked up in runtime first, then in history; if it is in neither,
		// or the node is not a call activity, an empty list is returned.
		IBpmProcInst instPo = bpmInstRepository.get(procInstanceId);
		if (BeanUtils.isEmpty(instPo)) {
			instPo = bpmInstHisRepository.get(procInstanceId);
		}
		if (BeanUtils.isEmpty(instPo)) {
			return Collections.emptyList();
		}
		String defId = instPo.getProcDefId();
		IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(defId, nodeId);
		if (!BeanUtils.isEmpty(nodeDefine)&& (nodeDefine instanceof CallActivityNodeDefine)) {
			CallActivityNodeDefine callSubNodeDefine = (CallActivityNodeDefine) nodeDefine;
			String flowKey = callSubNodeDefine.getFlowKey();
			
			// Resolves which subprocess definition this call activity started, so approvals can be
			// filtered by its BPMN definition id.
			IBpmDefine bpmDefine = bpmDefineRepository.getCallActByDefKey(flowKey, defId, nodeId, null, false);
			String callBpmnDefId = bpmDefine.getBpmnDefId();
			
			// Records are matched by parent instance id plus subprocess definition, from both
			// runtime and history.
			List<BpmApprovePo> approveList = bpmApproveRepository.findByPinstDefId(procInstanceId, callBpmnDefId);
			List<BpmApprovePo> approveHisList = bpmApproveHisRepository.findHisByPinstDefId(procInstanceId, callBpmnDefId);
			List<List<IBpmTaskApproval>> result = new ArrayList<List<IBpmTaskApproval>>();
			
			if(BeanUtils.isEmpty(approveList) && BeanUtils.isEmpty(approveHisList)){
				return Collections.emptyList();
			}
			
			// Runtime groups come first, then history groups; a sub-instance with records in both
			// yields two groups.
			if(BeanUtils.isNotEmpty(approveList)){
				buildApproveList(result, approveList);
			} 
			if(BeanUtils.isNotEmpty(approveHisList)){
				buildApproveList(result, approveHisList);
			}
			return result;
			
		}
		return Collections.emptyList();
	}

	/**
	 * Groups consecutive records that share an instance id; the empty starting instId makes the
	 * first record open a group. Example: instances [a, a, b, a] give [[a, a], [b], [a]], so
	 * adjacent ordering from the repository matters.
	 */
	private void buildApproveList(List<List<IBpmTaskApproval>> result, List<BpmApprovePo> approveList) {
		List<IBpmTaskApproval> rs = null;
		String instId = "";
		for(BpmApprovePo po : approveList){
			if(StringUtil.isEmpty(instId) || !instId.equals(po.getProcInstId())){
				rs = new ArrayList<IBpmTaskApproval>();
				result.add(rs);
			}
			rs.add(po);
			instId = po.getProcInstId();
		}
	}

	/**
	 * True only when taskId equals some row's task id; a null or empty list or task id gives
	 * false.
	 */
	private boolean isSignApproval(List<BpmTaskSignPo> taskSignPoList,String taskId) {
		if(BeanUtils.isEmpty(taskSignPoList)||BeanUtils.isEmpty(taskId)){
			return false;
		}
		for (BpmTaskSignPo taskSignPo : taskSignPoList) {
			if(taskId.equals(taskSignPo.getTaskId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 保存日志
	 * @param instance
	 * @param operType
	 * @param curUser
	 */
	private void saveLog(IBpmProcInst instance,BpmOperTypeEnum operType,String curUser) {
		// BpmOperLogBuilder builds the log entry from the instance, operation type and user, and
		// BpmUtil records it.
		BpmOperLogPo po = BpmOperLogBuilder.build(instance,operType, curUser);
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * Delegates entirely to the domain object.
	 */
	@Override
	public void updateByVo(ApprovalVo vo) {
		bpmApproveDomain.updateByVo(vo);
	}

	// 获取节点的审批信息，无审批记录时返回节点的执行人
	@SuppressWarnings("unchecked")
	public Map<String, Object> getNodeApprovalMap(String instId, String nodeId) {
		// Both instances are loaded; a non-empty runtime instance decides both the definition
		// source and runtime versus history queries below.
		BpmInstHisPo instHisPo = bpmInstHisRepository.get(instId);
		BpmInstPo instPo = bpmInstRepository.get(instId);
		
		Map<String, Object> map = new HashMap<String, Object>();
		List<IBpmTaskApproval> approvalList = null;
		List<IBpmTaskApproval> rsApprovalListTmp = new ArrayList<IBpmTaskApproval>();
		map.put("hasApproval", false);
		IBpmNodeDefine nodeDefine = null;
		String defId=null;
		// With no runtime instance the history instance is used for the definition id.
		if(BeanUtils.isEmpty(instPo)){
			defId = instHisPo.getProcDefId();
			nodeDefine= bpmDefineReader.getNode(defId, nodeId);
		} else {
			defId = instPo.getProcDefId();
			nodeDefine = bpmDefineReader.getNode(instPo.getProcDefId(), nodeId);
		}
		
		boolean isAuditorNull = false;//是否变成按执行人查询
		// 执行人作为最优先审批人
		isAuditorNull = true;
		if(BeanUtils.isEmpty(instPo)){
			approvalList = findHisByInstNodeId(instId, nodeId, isAuditorNull);
		}else{
			approvalList = findByInstNodeId(instId, nodeId, isAuditorNull);
		}
		// Users cancelled on each task are removed and the stored qualifier JSON is rewritten, so
		// later parsing in getApprovalList sees the reduced list.
		if(BeanUtils.isNotEmpty(approvalList)){
			// 过滤转办掉的任务
			for(IBpmTaskApproval approval : approvalList){
				String qualfieds = approval.getQualfieds();
				List<QualifiedExecutor> qualifiedExecutors = BpmApprovalUtil.buildQualifiedExecutor(qualfieds);
				if(BeanUtils.isNotEmpty(qualifiedExecutors)){
					List<Map<String, String>> lists2 = bpmTaskChangeRepository.findUserByTask(approval.getTaskId(), "cancel");
					if(BeanUtils.isNotEmpty(lists2)){
						for(Map<String, String> cmap: lists2){
							String eid = cmap.get("id");
							Iterator<QualifiedExecutor> ite = qualifiedExecutors.iterator();
							while(ite.hasNext()){
								QualifiedExecutor qualifiedExecutor = ite.next();
								if(qualifiedExecutor.getExecutId().equals(eid)){
									ite.remove();
								}
							}
						}
						approval.setQualfieds(BpmApprovalUtil.buildQualifiedExecutorStr(qualifiedExecutors));
					}
				}
			}
			
			// With show-all on, or on a countersign node, results are collected across both
			// passes; otherwise the first non-empty pass is returned at once with hasApproval
			// true.
			if(isShowAllOption){
				rsApprovalListTmp.addAll(getApprovalList(approvalList, isAuditorNull));
			} else{
				if(nodeDefine instanceof SignNodeDefine){
					rsApprovalListTmp.addAll(getApprovalList(approvalList, isAuditorNull));
				} else {
					return getApprovalMap(map, approvalList, isAuditorNull);
				}
			}
		}
		
		// 审批人
		isAuditorNull = false;
		// The second pass queries by recorded auditor and does not remove cancelled users.
		if(BeanUtils.isEmpty(instPo)){
			approvalList = findHisByInstNodeId(instId, nodeId, isAuditorNull);
		}else{
			approvalList = findByInstNodeId(instId, nodeId, isAuditorNull);
		}
		if(BeanUtils.isNotEmpty(approvalList)){
			if(isShowAllOption){
				rsApprovalListTmp.addAll(getApprovalList(approvalList, isAuditorNull));
			} else{
				if(nodeDefine instanceof SignNodeDefine){
					rsApprovalListTmp.addAll(getApprovalList(approvalList, isAuditorNull));
				} else {
					return getApprovalMap(map, approvalList, isAuditorNull);
				}
			}
		}
		
		//最终会签与原数据合并
		if((isShowAllOption || nodeDefine instanceof SignNodeDefine) && BeanUtils.isNotEmpty(rsApprovalListTmp)){
			// The combined list holds executor-pass records followed by auditor-pass records.
			map.put("hasApproval", true);
			map.put("data", rsApprovalListTmp);
			return map;
		}
		
		// With no approvals, the node's assigned identities are returned instead, and hasApproval
		// stays false.
		List<BpmIdentity> userList = null;
		if(BeanUtils.isEmpty(instPo)){ // 取历史任务授权者
			// A finished instance reads the identities stored in history for that node.
			userList = bpmIdentityService.getHisByNode(instId, nodeId);
		}else{
			// A running instance resolves the node's identities from the definition and instance
			// data.
			userList = bpmIdentityService.findByDefIdNodeIdData(null, defId, instId, nodeId, true, true);
		}
		// With no identities, the map holds only hasApproval false and no data key.
		return getApprovalIdentityMap(map, userList);
	}

	private Map<String, Object> getApprovalIdentityMap(Map<String, Object> map,
			List<BpmIdentity> userList) {
		if(BeanUtils.isEmpty(userList)){
			return map;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		for(BpmIdentity identity : userList){
			Map<String, Object> identityMap = new HashMap<String, Object>();
			identityMap.put("id", identity.getId());
			identityMap.put("name", identity.getName());
			// Employees keep type employee; any other identity type is reported by its group type.
			String type = identity.getType().equals("employee") ? "employee" : identity.getGroupType();
			identityMap.put("type", type);
			list.add(identityMap);
		}
		map.put("data", list);
		return map;
	}

	/**
	 * Marks the map as holding approvals and sets data to the processed list.
	 */
	private Map<String, Object> getApprovalMap(Map<String, Object> map,
			List<IBpmTaskApproval> approvalList, 
			boolean isAuditorNull) {
		map.put("hasApproval", true);
		map.put("data", getApprovalList(approvalList, isAuditorNull));
		return map;
	}

	private List<IBpmTaskApproval> getApprovalList(
			List<IBpmTaskApproval> approvalList, 
			boolean isAuditorNull) {
		List<IBpmTaskApproval> rsApprovalList = new ArrayList<IBpmTaskApproval>();
		for(IBpmTaskApproval bto : approvalList){
			// Only executor-based results have their qualifier JSON parsed into qualifiedExecutor;
			// auditor-based records pass through unchanged.
			if(isAuditorNull){
				List<QualifiedExecutor> list = BpmApprovalUtil.buildQualifiedExecutor(bto.getQualfieds());
				bto.setQualifiedExecutor(list);
			}
			rsApprovalList.add(bto);
		}
		return rsApprovalList!=null?rsApprovalList:approvalList;
	}
	
	
	/**
	 * Copies the task, instance, timing and executor fields into a new record and saves it through
	 * the domain object; fields not copied here, such as the opinion, are not set.
	 */
	public void create(IBpmTaskApproval approval) {
        BpmApprovePo po = new BpmApprovePo();
        po.setTaskName(approval.getTaskName());
        po.setTaskKey(approval.getTaskKey());
        po.setProcDefId(approval.getProcDefId());
        po.setProcInstId(approval.getProcInstId());
        po.setSupInstId(approval.getSupInstId());
        po.setCreateTime(approval.getCreateTime());
        po.setCompleteTime(approval.getCompleteTime());
        po.setQualfieds(approval.getQualfieds());
        po.setQualifiedExecutor(approval.getQualifiedExecutor());
        po.setAuditor(approval.getAuditor());
        po.setAuditorName(approval.getAuditorName());
        // The status is always AUTOTASK, whatever status the given approval carries.
        po.setStatus(NodeStatus.AUTOTASK.getKey());
        bpmApproveDomain.create(po);
		
	}
	

}
