/*
 * Domain service for running workflow task records, kept in the ibps.bpm.running cache region and
 * layered over the engine's own tasks. Task creation converts an engine delegate task into a task
 * record and merges agent identities. It then writes candidates, registers the task in the BPMN
 * context and publishes notify or no-executor events. Add-sign extends a countersign node by
 * raising the engine's multi-instance variables and creating vote rows: parallel nodes get new
 * tasks, while serial nodes get users appended to a per-node variable. Locking, reassignment,
 * suspension and bulk updates change rows, publish pending-task removal events and write operation
 * logs.
 */
package com.lc.ibps.bpmn.domain;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.PrivilegeMode;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.VoteResult;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.NoExecutorEvent;
import com.lc.ibps.bpmn.api.event.NoExecutorModel;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.dao.ActTaskQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.service.ActTaskService;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;
import com.lc.ibps.bpmn.utils.BpmTaskUpdateExecutorsUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.common.constant.EmployeeVar;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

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
import org.springframework.stereotype.Service;

/**
 * 任务 Service类
 *
 */
@Service
public class BpmTask extends AbstractDomain<String, BpmTaskPo> {

	private static final long serialVersionUID = -2881949211620628653L;
	/**
	 * 是否显示被委托人，默认不显示
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean delegatorVisible;
	
	/**
	 * 任务是否需要异步处理
	 */
	@Value("${bpm.exec.async.enabled:false}")
	private boolean execAsync;
	
	/**
	 * Collaborators are injected through these setters rather than on the fields; each setter
	 * fills one of the private fields declared further down.
	 */
	@Autowired
	public void setBpmTaskDao(BpmTaskDao bpmTaskDao) {
		this.bpmTaskDao = bpmTaskDao;
	}
	
	@Autowired
	public void setBpmTaskQueryDao(BpmTaskQueryDao bpmTaskQueryDao) {
		this.bpmTaskQueryDao = bpmTaskQueryDao;
	}
	
	
	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}
	
	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}
	
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}
	
	@Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository = bpmTaskSignRepository;
	}
	
	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}
	
	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}
	
	@Autowired
	public void setBpmTaskChangeRepository(BpmTaskChangeRepository bpmTaskChangeRepository) {
		this.bpmTaskChangeRepository = bpmTaskChangeRepository;
	}
	
	@Autowired
	public void setActTaskQueryDao(ActTaskQueryDao actTaskQueryDao) {
		this.actTaskQueryDao = actTaskQueryDao;
	}
	
	@Autowired
	public void setActTaskService(ActTaskService actTaskService) {
		this.actTaskService = actTaskService;
	}
	
	@Autowired
	public void setNatProInstService(NatProInstService natProInstService) {
		this.natProInstService = natProInstService;
	}
	
	@Autowired
	public void setBpmIdentExtractService(BpmIdentityExtractService bpmIdentExtractService) {
		this.bpmIdentExtractService = bpmIdentExtractService;
	}
	
	@Autowired
	public void setBpmCommonStatmentService(BpmCommonStatmentService bpmCommonStatmentService) {
		this.bpmCommonStatmentService = bpmCommonStatmentService;
	}
	
	@Autowired
	public void setPartyUserService(IPartyUserService partyUserService) {
		this.partyUserService = partyUserService;
	}
	
	@Autowired
	public void setBpmApprove(BpmApprove bpmApprove) {
		this.bpmApprove = bpmApprove;
	}
	
	@Autowired
	public void setBpmTaskAssign(BpmTaskAssign bpmTaskAssign) {
		this.bpmTaskAssign = bpmTaskAssign;
	}
	
	@Autowired
	public void setBpmTaskChange(BpmTaskChange bpmTaskChange) {
		this.bpmTaskChange = bpmTaskChange;
	}
	
	@Autowired
	public void setBpmExec(BpmExec bpmExec) {
		this.bpmExec = bpmExec;
	}
	
	@Autowired
	public void setBpmTaskSign(BpmTaskSign bpmTaskSign) {
		this.bpmTaskSign = bpmTaskSign;
	}

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService){
		this.bpmActionService = bpmActionService;
	}
	
	private BpmTaskDao bpmTaskDao;
	private BpmTaskQueryDao bpmTaskQueryDao;
	private IBpmDefineReader bpmDefineReader;
	private BpmTaskRepository bpmTaskRepository;
	private BpmInstRepository bpmInstRepository;
	private BpmTaskSignRepository bpmTaskSignRepository;
	private BpmExecRepository bpmExecRepository;
	private BpmApproveRepository bpmApproveRepository;
	private BpmTaskChangeRepository bpmTaskChangeRepository;
	
	private ActTaskQueryDao actTaskQueryDao;
	private ActTaskService actTaskService;
	private NatProInstService natProInstService;
	
	private BpmIdentityExtractService bpmIdentExtractService;
	private BpmCommonStatmentService bpmCommonStatmentService;
	private IPartyUserService partyUserService;
	
	private BpmApprove bpmApprove;
	private BpmTaskAssign bpmTaskAssign;
	private BpmTaskChange bpmTaskChange;
	private BpmExec bpmExec;
	private BpmTaskSign bpmTaskSign;
	private BpmActionService bpmActionService;
	
	/**
	 * 初始化对象
	 * 初始化DAO
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskPo> getPoClass() {
		return BpmTaskPo.class;
	}
	
	@Override
	protected IDao<String, BpmTaskPo> getInternalDao() {
		return bpmTaskDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getInternalQueryDao() {
		return bpmTaskQueryDao;
	}
	
	/**
	 * 获取查询和存储缓存名称
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	/**
	 * Removes the given task rows by their primary ids in one batch call; null or empty input does
	 * nothing. Unlike the string overload, this overload does not delete candidate rows.
	 */
	public void delByRelateTaskId(List<BpmTaskPo> tasks){
		if(BeanUtils.isEmpty(tasks))return ;		
		List<String> ids = Lists.newArrayList();
		for(BpmTaskPo task:tasks){
			ids.add(task.getId());
		}
		removeByIdList(ids);
	}
	
	
	/**
	 * 删除相关任务（通过ACT任务id）
	 * @param relateTaskId
	 */
	public void delByRelateTaskId(String relateTaskId){
		//删除候选人
		bpmTaskAssign.delByTask(relateTaskId);
		//删除任务
		delete(relateTaskId);
	}
	
	/**
	 * 创建任务
	 * <pre>
	 *  1. 创建任务。
	 *  2. 指派用户。
	 * </pre>
	 * @param delegateTask			执行任务
	 * @param identityList			用户身份列表
	 * @param curUserId				当前用户ID
	 * @param agentIdentityMap	授权人-身份Map
	 */
	public void createAndAssignUser(BpmDelegateTask delegateTask, List<BpmIdentity> identityList, String curUserId, Map<String, List<BpmIdentity>> agentIdentityMap) {
		// 创建任务
		IBpmTask task = BpmUtil.convertTask(delegateTask);
		//任务分类为空时取流程变量中的分类ID
		if(BeanUtils.isEmpty(task.getTypeId())){
			// The delegate's typeId process variable is used only when the converted task has no
			// category; a missing variable leaves the category empty.
			task.setTypeId((String)delegateTask.getVariable("typeId"));
		}
		// The row is stored before the agent merge and assignment, so the candidate, change and
		// execution records written afterwards have a stored task to refer to.
		create((BpmTaskPo) task);
		// Must run before assignUser, because it fills the assign identity list that assignUser
		// prefers over the raw identities when it builds the notification recipients.
		setAgentIdentity((BpmTaskPo)task,agentIdentityMap,identityList);
		// 分配任务到用户
		assignUser(delegateTask, ((BpmTaskPo) task), identityList, curUserId);
		// 记录代理变更
		bpmTaskChange.assign(((BpmTaskPo) task),agentIdentityMap);
		// 推送执行记录
		bpmExec.push(delegateTask, ((BpmTaskPo) task));
	}
	
	/**
	 * 设置任务的实际分配身份（合并代理人）
	 * @param bpmTask 任务
	 * @param agentIdentityMap 被代理人和代理人的集合
	 * @param identityList 用户身份列表
	 */
	private void setAgentIdentity(BpmTaskPo bpmTask , Map<String , List<BpmIdentity>> agentIdentityMap,List<BpmIdentity> identityList){
		// Nothing changes when there are no agents; assignUser then falls back to the users
		// extracted from the raw identities.
		if(BeanUtils.isEmpty(agentIdentityMap) || BeanUtils.isEmpty(bpmTask)) return;
		List<BpmIdentity> result = new ArrayList<BpmIdentity>();
		Set<Map.Entry<String, List<BpmIdentity>>> entrySet = agentIdentityMap.entrySet();
		//将传递进来的用户身份列表转换为用户
		List<BpmIdentity> userList = bpmIdentExtractService.extractBpmIdentity(identityList);
		for(Map.Entry<String , List<BpmIdentity>> entry : entrySet){
			//是否显示被委托者
			if(!delegatorVisible){
				Iterator<BpmIdentity> iterator = userList.iterator();
				while(iterator.hasNext()){
					BpmIdentity bpmIdentity = iterator.next();
					if(entry.getKey().equals(bpmIdentity.getId()))
						iterator.remove();
				}
			}
			// Agents are collected for every entry, whatever the visibility flag.
			result.addAll(entry.getValue());
		}
		
		// Agents are expanded into users as well, and the remaining original users are appended
		// after them.
		List<BpmIdentity> list = bpmIdentExtractService.extractBpmIdentity(result);
		list.addAll(userList);
		// Keying by id removes duplicates, with a later entry replacing an earlier one, and
		// HashMap keeps no stable order. Example: agents A, B plus users B, C yield three
		// identities A, B and C.
		Map<String,BpmIdentity> tmp=new HashMap<>();
		for (BpmIdentity bpmIdentity : list) {
			tmp.put(bpmIdentity.getId(), bpmIdentity);
		}
		bpmTask.setAssignIdentityList(new ArrayList<>(tmp.values()));
	}
	
	/**
	 * Public entry point for assigning a task that is already stored. The record is looked up by
	 * engine task id in a for-update read, and a missing record raises ERROR_BPMN_ID_NOT_EXIST
	 * with the task id and name.
	 */
	public void assignUser(BpmDelegateTask delegateTask, List<BpmIdentity> identityList, String curUserId){
		bpmTaskRepository.setForUpdate();
		BpmTaskPo bpmTask=bpmTaskRepository.getByRelateTask(delegateTask.getId());
		// removeForUpdate follows at once, so the for-update mode set on the shared repository
		// covers only this single read.
		bpmTaskRepository.removeForUpdate();
		if(BeanUtils.isEmpty(bpmTask)){
			throw new BaseException(StateEnum.ERROR_BPMN_ID_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_BPMN_ID_NOT_EXIST.getText(), delegateTask.getId(), delegateTask.getName()), delegateTask.getId(), delegateTask.getName());
		}
		//assignUser
		assignUser(delegateTask, bpmTask, identityList, curUserId);
	}
	
	private void assignUser(BpmDelegateTask delegateTask, BpmTaskPo bpmTask, List<BpmIdentity> identityList, String curUserId) {
		// With no identities, the task is flagged as identity-empty and registered in the context.
		// It gets no candidates, no skip evaluation and no notification.
		if (BeanUtils.isEmpty(identityList)) {// 若身份列表为空
			bpmTask.setIdentityEmpty(true);
			BpmnContextUtil.addTask(bpmTask);
			return;
		}

		Map<String, Object> vars = delegateTask.getVariables();
		// 获取当前的命令，读取动作类型、名称和审批意见
		ActionCmd cmd = BpmnContextUtil.getActionCmd(bpmTask.getProcInstId());
		// These defaults apply whenever the context command is not a finish command, such as at
		// process start: action APPROVE, name start and an empty opinion.
		ActionType actionType =  ActionType.APPROVE;
		String actionName = "start";
		String opinion = "";
		if (cmd instanceof IbpsTaskFinishCmd) {
			IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) cmd;
			actionType = finishCmd.getActionType();
			actionName = finishCmd.getActionName();
			opinion = finishCmd.getApprovalOpinion();
		}
		bpmTask.setIdentityList(identityList);
		
		// 添加候选人（针对用户的分配）
		bpmTaskAssign.addCandidate(bpmTask, identityList);
		// 将任务加入上下文
		BpmnContextUtil.addTask(bpmTask);
		//提取用户的分配结果
		List<Map<String, String>> userList=bpmIdentExtractService.extractUser(identityList);
		// When setAgentIdentity filled the merged assignment list, that list replaces the
		// extracted users as recipients, so agents are notified instead of hidden delegators.
		List<BpmIdentity> assignIdentityList = ((IBpmTask) bpmTask).getAssignIdentityList();
		if(BeanUtils.isNotEmpty(assignIdentityList)){
			userList=trans(assignIdentityList);
		}
		// 没有分配到用户的发布任务用户为空的事件
		publishIdentityListWhenEmpty(bpmTask,identityList,userList);
		// 设置任务跳过属性
		BpmUtil.setTaskSkip(bpmTask, curUserId);

		// 撤销或跳过的任务不发送通知
		if ((!ActionType.REVOKE.equals(actionType)) && (!bpmTask.getSkipResult().isSkipTask())) {
			// 创建通知事件
			NotifyTaskModel notifyTaskModel = NotifyTaskModel.getNotifyModel(bpmTask.getTaskId(), 
					bpmTask.getBpmnInstId(), 
					bpmTask.getProcInstId(), 
					bpmTask.getSubject(), 
					bpmTask.getNodeId(), 
					bpmTask.getName(),
					bpmTask.getBpmnDefId(),
					vars, 
					userList, 
					actionType, 
					actionName,
					opinion);
			// Reached only for non-revoke actions on tasks that setTaskSkip did not mark as
			// skipped, so the skip check relies on setTaskSkip having run just before.
			NotifyUtil.publishNotifyEvent(notifyTaskModel);
		}
	}
	
	// 将身份列表转换为通知所用的用户Map列表
	private List<Map<String, String>> trans(List<BpmIdentity> userList){
		// Returns null rather than an empty list for empty input; publishIdentityListWhenEmpty
		// treats either as no users. Null identities are skipped.
		if(BeanUtils.isEmpty(userList)){
			return null;
		}
		List<Map<String, String>> results=new ArrayList<Map<String, String>>();
		for(BpmIdentity bpmIdentity:userList){
			if(BeanUtils.isEmpty(bpmIdentity)){
				continue;
			}
			Map<String, String> map =new HashMap<String, String>();
			map.put("id", bpmIdentity.getId());
			map.put("type", bpmIdentity.getType());
			map.put("name", bpmIdentity.getName());
			// The email goes under the key of the MAIL message type, while the other keys are
			// fixed strings.
			map.put(MessageType.MAIL.getValue(), bpmIdentity.getEmail());
			map.put("mobile", bpmIdentity.getMobile());
			map.put("wcAccount", bpmIdentity.getWcAccount());
			results.add(map);
		}
		return results;
	}

	/**
	 * 如果没有分配到用户，发布事件
	 */
	private void publishIdentityListWhenEmpty(IBpmTask bpmTask,List<BpmIdentity> list, List<Map<String, String>> users) {
		
		// Publishes only when the resolved user list is null or empty. The event carries the
		// original, unresolved identity list.
		if (BeanUtils.isNotEmpty(users)) {
			return;
		}
		// 发布无执行人事件
		NoExecutorModel noExcutor = NoExecutorModel.getNoExecutorModel(bpmTask.getTaskId(), 
				bpmTask.getBpmnInstId(), 
				bpmTask.getSubject(), 
				bpmTask.getNodeId(), 
				bpmTask.getName(),
				bpmTask.getBpmnDefId());

		noExcutor.setIdentifyList(list);
		NoExecutorEvent ev = new NoExecutorEvent(noExcutor);
		AppUtil.publishEvent(ev);
	}

	/**
	 * 补签
	 */
	public ResultMessage addSignTask(User curUser, Boolean isSuper, String taskId, String[] aryUsers, String[] messageTypes, String addReason) {
		// Fails early with a message result rather than an exception when no users are given;
		// later validation failures in this method also return failure messages.
		if (aryUsers == null || aryUsers.length == 0) {
			return ResultMessage.getFail("没有指定执行人!");
		}
		// 获取任务
		IBpmTask bpmTask=bpmTaskRepository.get(taskId);
		String bpmnTaskId=bpmTask.getTaskId();
		ActTaskPo actTask= actTaskQueryDao.get(bpmnTaskId);
		// 节点定义
		IBpmNodeDefine nodeDef = bpmDefineReader.getNode(bpmTask.getProcDefId(), actTask.getTaskDefKey());
		// The node is resolved from the process definition through the engine task's definition
		// key, and add-sign is allowed only on countersign nodes.
		if (!(nodeDef instanceof SignNodeDefine)){
			return ResultMessage.getFail("当前节点不是会签节点!");
		}
		SignNodeDefine signNodeDef = (SignNodeDefine) nodeDef;
		String actInstId = actTask.getProcInstId();
		String executionId = actTask.getExecutionId();
		String nodeId = nodeDef.getNodeId();
		String instId = bpmTask.getProcInstId();
		// 获取会签数据
		bpmTaskSignRepository.setForUpdate();
		// The sign row is first looked up with the current user as the voter.
		BpmTaskSignPo taskSignPo = bpmTaskSignRepository.getByTaskId(taskId, curUser.getUserId());
		bpmTaskSignRepository.removeForUpdate();
		// 如果找不到会签数据,则按任务变更的原执行人获取
		List<Map<String, String>> changeUser = bpmTaskChangeRepository.findUserByTask(taskId, "running");
		// oid holds the original executor found through the change log, and it later decides which
		// setPrivilege overload runs.
		String oid=null;
		if (BeanUtils.isEmpty(taskSignPo)) {
			// Fallback for reassigned tasks: the first running change entry with a non-empty id
			// supplies oid, and the sign row of that original executor is loaded.
			for (Map<String, String> map : changeUser) {
				if(BeanUtils.isNotEmpty(map.get("id"))){
					oid=map.get("oid");
					bpmTaskSignRepository.setForUpdate();
					taskSignPo = bpmTaskSignRepository.getByTaskId(taskId, oid);
					bpmTaskSignRepository.removeForUpdate();
					break;
				}
			}
		} 
		// A super user who still has no sign row takes the task's first sign row, in the order the
		// repository returns them.
		if (isSuper && BeanUtils.isEmpty(taskSignPo)) {// 超级管理员取该任务的第一条会签数据
			bpmTaskSignRepository.setForUpdate();
			List<BpmTaskSignPo> list=bpmTaskSignRepository.findByTaskId(taskId);
			bpmTaskSignRepository.removeForUpdate();
			if(list.size()>0){
				taskSignPo=list.get(0);
			}
		}
		if (BeanUtils.isEmpty(taskSignPo)) {
			return ResultMessage.getFail("没有会签数据!");
		}

		// All vote rows for the same instance, node and batch are fetched, so that current voters
		// can be excluded.
		List<BpmTaskSignPo> signDataList = bpmTaskSignRepository.getVoteByInstNode(instId, nodeId, taskSignPo.getBatch());

		if (BeanUtils.isEmpty(signDataList)) {
			return ResultMessage.getFail("没有会签数据!");
		}

		List<BpmIdentity> users = getCanAddUsers(signDataList, aryUsers);
		// The request fails as a whole if any requested id already votes. For example, asking for
		// three users when one already votes gives two identities, which is fewer than three.
		if (BeanUtils.isEmpty(users) || users.size() < aryUsers.length) {
			return ResultMessage.getFail("指定的人员已存在!");
		}

		//获取传入的用户数据
		int userAmount = users.size();
		// 根据当前实例个数，修改实例个数变量
		Integer nrOfInstances = (Integer) natProInstService.getVariable(executionId, "nrOfInstances");
		// nrOfInstances is raised by the number of added users, so 3 instances plus 2 users
		// becomes 5. The value read before the update is used for the indexes below.
		if (nrOfInstances != null) {
			natProInstService.setVariable(executionId, "nrOfInstances", nrOfInstances + userAmount);
		}
		// 并发
		if (signNodeDef.isParallel()) {
			// Loop counters start at zero, so the last existing instance has index nrOfInstances-1
			// and new ones continue from there. With 3 instances and 2 users, the new indexes are
			// 3 and 4.
			int loopCounter = nrOfInstances-1;

			//增加每个正在运行的实例个数
			Integer nrOfActiveInstances = (Integer) natProInstService.getVariable(executionId, 
					"nrOfActiveInstances");
			//添加每个正在运行的实例的数量，因为所有的会签事例并发的运行
			natProInstService.setVariable(executionId, "nrOfActiveInstances", nrOfActiveInstances+userAmount);
			// Each added user gets a new engine task from actTaskService.createTask, and that
			// task's execution receives local loopCounter and assignee variables.
			for (int i = 0; i < userAmount; i++) {
				BpmIdentity bpmIdentity = users.get(i);
				// 为每一个用户创建一个任务
				ActTaskPo newActTask = actTaskService.createTask(taskId, bpmIdentity.getId());
				String newExecutionId = newActTask.getExecutionId();

				// 设置变量
				Integer index = loopCounter + i + 1;
				natProInstService.setVariableLocal(newExecutionId, "loopCounter", index);
				natProInstService.setVariableLocal(newExecutionId, "assignee", bpmIdentity);
				//创建一个补签数据
				BpmTaskSignPo signData = new BpmTaskSignPo();
				signData.setId(UniqueIdUtil.getId());
				signData.setDefId(newActTask.getProcDefId());
				signData.setInstId(instId);
				signData.setActInstId(actInstId);
				signData.setNodeId(nodeId);
				signData.setTaskId(newActTask.getId());
				signData.setQualifiedId(bpmIdentity.getId());
				signData.setCreateTime(new Date());
				// New rows start as not voted and reuse the batch of the sign row found above, so
				// they are counted in the same batch as the existing votes.
				signData.setVoteResult(VoteResult.NO.getKey());// 未投票
				signData.setIndex(index.shortValue());
				signData.setBatch(taskSignPo.getBatch());
				bpmTaskSign.create(signData);
				
				// One notification is sent per requested message type, using the task row stored
				// under the new engine task's id.
				if(BeanUtils.isNotEmpty(messageTypes)){
					// 获取任务数据
					BpmTaskPo task = bpmTaskRepository.get(newActTask.getId());
					for(String notifyType:messageTypes){
						NotifyUtil.addSingNotify(task, addReason ,bpmIdentity, notifyType, TemplateType.BPM_ADD_SIGN_TASK.getKey(), curUser);
					}
				}
			}
		} else {// 串行
			// Serial mode creates no tasks now: it only writes vote rows and appends the users to
			// the variable named signUsers_ plus the node id. Indexes continue after the current
			// count, for example 3 and 4 for three instances and two users.
			String varName = StringUtil.build("signUsers_", nodeId);
			List<BpmIdentity> addList = new ArrayList<BpmIdentity>();
			for (int i = 0; i < userAmount; i++) {
				Integer index = nrOfInstances + i;
				BpmIdentity bpmIdentity = users.get(i);
				// 创建会签数据
				BpmTaskSignPo signData = new BpmTaskSignPo();
				signData.setId(UniqueIdUtil.getId());
				signData.setDefId(actTask.getProcDefId());
				signData.setInstId(instId);
				signData.setActInstId(actInstId);
				signData.setNodeId(nodeId);
				// No engine task exists yet for a serial addition, so the task id is left empty.
				signData.setTaskId("");
				signData.setQualifiedId(bpmIdentity.getId());
				signData.setCreateTime(new Date());
				signData.setVoteResult(VoteResult.NO.getKey());// 未投票
				signData.setIndex(index.shortValue());
				signData.setBatch(taskSignPo.getBatch());
				bpmTaskSign.create(signData);
				addList.add(bpmIdentity);
			}
			@SuppressWarnings("unchecked")
			List<BpmIdentity> list = (List<BpmIdentity>) natProInstService.getVariable(executionId, varName);
			// The list variable is read, extended in place and set again as a whole.
			list.addAll(addList);
			natProInstService.setVariable(executionId, varName, list);
		}
		
		ResultMessage rtnMessage=ResultMessage.getSuccess("补签成功!");
		rtnMessage.addVariable("actTask", actTask);
		rtnMessage.addVariable("users", users);
		// 设置当前任务的补签特权
		if(StringUtil.isEmpty(oid)){
			bpmTaskSign.setPrivilege(taskId, PrivilegeMode.ALLOW_ADD_SIGN.getKey(), isSuper, curUser.getUserId());
		}else{
			bpmTaskSign.setPrivilege(taskSignPo, PrivilegeMode.ALLOW_ADD_SIGN.getKey());
		}
		// 更新常用语的使用次数
		bpmCommonStatmentService.updateTimes(addReason,curUser.getUserId(),ActionType.ADD_SIGN.getKey());
		// 记录操作消息
		saveLog(bpmTask,BpmOperTypeEnum.ADD_SIGN,addReason,curUser.getUserId(),users);
		// 抛出任务移除事件，移除个人待办任务
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(taskId);

		return rtnMessage;
	}
	
	/**
	 * 保存日志信息
	 * @param bpmTask
	 */
	private void saveLog(IBpmTask bpmTask,BpmOperTypeEnum operType,String addReason,String curUser, List<BpmIdentity> users) {
		//写入日志
		StringBuilder builder = new StringBuilder();
		// The log content is the add reason followed by the full names of the added users, each
		// name followed by 、.
		builder.append("补签原因：").append(addReason).append("；");
		builder.append("人员名单：");
		BpmOperLogPo po=null;
		APIResult<PartyUserPo> userResult=null;
		PartyUserPo user=null;
		for(BpmIdentity bpmIdentity : users){
			userResult=partyUserService.get(bpmIdentity.getId());
			if(userResult.isSuccess()){
				user=userResult.getData();
				if(BeanUtils.isNotEmpty(user)){
					builder.append(user.getFullname()).append("、");
				}
			}else{
				// A failed user lookup aborts the log write with an exception carrying the
				// service's state and cause. A successful lookup that returns no data is skipped.
				throw new NotRequiredI18nException(userResult.getState(), userResult.getCause());
			}
		}
		if(builder.length()>0){
			// Removes the last character, which is the separator after the final name whenever at
			// least one name was appended.
			builder.setLength(builder.length() - 1);
		}
		po = BpmOperLogBuilder.build(bpmTask,operType,curUser);
		po.setContent(builder.toString());
		//创建BpmOperLog
		BpmUtil.createBpmOperLog(po);
	}
	
	/**
	 * Builds the current voter list: for each sign row, running change entries supply the new
	 * executor ids; when a row has no change entries, its qualified id counts.
	 */
	private List<BpmIdentity> getCanAddUsers(List<BpmTaskSignPo> list, String[] aryUsers) {
		List<BpmIdentity> rtnList = new ArrayList<BpmIdentity>();
		List<String> userList = new ArrayList<String>();//会签执行人
		String taskId=null;
		List<Map<String,String>> changeUser = null;
		for (BpmTaskSignPo signData : list) {
			taskId=signData.getTaskId();
			changeUser = bpmTaskChangeRepository.findUserByTask(taskId, "running");
			if(BeanUtils.isNotEmpty(changeUser)){
				//取变更后的执行人id
				for (Map<String, String> map : changeUser) {
					if(BeanUtils.isNotEmpty(map.get("id"))){
						userList.add(map.get("id"));
					}
				}
			}else{
				userList.add(signData.getQualifiedId());
			}
		}
		
		Set<String> receivers = new HashSet<String>();
		//组织信息
		Map<String, Map<String, String>> userIdMap = null;

		Collections.addAll(receivers, aryUsers);
		// Makes one batch lookup of organisation attributes for the distinct requested ids, using
		// the set to collapse repeated ids.
		userIdMap = PartyUtil.transferWithAttrByIds(new ArrayList<String>(receivers));
		Map<String, String> userDataMap = null;
		
		BpmIdentity identity = null;
		// Iterates the original array, so the result follows request order and a repeated id
		// yields repeated identities; ids that already vote are left out.
		for (String userId : aryUsers) {
			if (!userList.contains(userId)) {
				identity = DefaultBpmIdentity.getIdentityByUserId(userId);
				// Users missing from the lookup still get an identity built from their id, just
				// without the name and contact fields set here.
				if (BeanUtils.isNotEmpty(userIdMap) && BeanUtils.isNotEmpty(userIdMap.get(userId))) {
					userDataMap = userIdMap.get(userId);
					if (BeanUtils.isNotEmpty(userDataMap)) {
						identity.setName(userDataMap.get(EmployeeVar.NAME.getKey()));
						identity.setMobile(userDataMap.get(EmployeeVar.MOBILE.getKey()));
						identity.setEmail(userDataMap.get(EmployeeVar.MAIL.getKey()));
						identity.setDdAccount(userDataMap.get(EmployeeVar.DING_TALK.getKey()));
						identity.setWcAccount(userDataMap.get(EmployeeVar.WECHAT.getKey()));
					}
				}
				rtnList.add(identity);
			}
		}

		return rtnList;
	}

	/**
	 * Stores the lock holder and lock state, marks the action service's task data as locked with
	 * Y, and logs LOCK with the lock user as operator.
	 */
	public void lock(BpmTaskPo data) {
		lockOrUnlock(data.getId(),data.getLockUser(),BpmTaskPo.LOCK);
		
		bpmActionService.updateTaskDataOfTaskLocked(data.getId(),data.getLockUser(),"Y");
		//记录任务状态
		saveLog(data,BpmOperTypeEnum.LOCK);
		
	}

	public void unlock(BpmTaskPo data) {
		// Unlocking stores "0" as the lock user, while the action service and the log still
		// receive the user from the passed record.
		lockOrUnlock(data.getId(),"0",BpmTaskPo.UNLOCK);
		bpmActionService.updateTaskDataOfTaskLocked(data.getId(),data.getLockUser(),"N");
		saveLog(data,BpmOperTypeEnum.UNLOCK);
	}

	private void lockOrUnlock(String id,String lockUser,Integer status) {
		// Runs the lockById statement with id, lock user and state, then publishes a pending-task
		// removal event for that task.
		update("lockById", id, b().a("id", id).a("lockUser", lockUser).a("lockState", status).p());
		// 删除待办任务
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(id);
	}

	
	/**
	 * 记录日志
	 * @param data
	 * @param operType
	 */
	private void saveLog(BpmTaskPo data,BpmOperTypeEnum operType) {
		// For both lock and unlock, the record's lock user is logged as the operator.
		BpmOperLogPo po = BpmOperLogBuilder.build(data,operType,data.getLockUser());
		//创建BpmOperLog
		BpmUtil.createBpmOperLog(po);
	}


	public void delByInst(List<String> instList) {
		// Task rows of all the given instances are removed in one batch call; candidate rows are
		// not touched here.
		List<BpmTaskPo> list=bpmTaskRepository.findByInst(instList);
		if(BeanUtils.isNotEmpty(list)){
			List<String> ids=Lists.newArrayList();
			for (BpmTaskPo bpmTaskPo : list) {
				ids.add(bpmTaskPo.getId());
			}
			removeByIdList(ids);
		}
	}
	/**
	 * 为启动的实例构建第一个任务对象
	 * <pre>
	 * 	执行和流程实例取实例的BPMN实例ID，执行人为发起人。
	 * </pre>
	 * @param instance
	 */
	public void createTask(IBpmProcInst instance) {
		// Builds an engine task with a fresh id and revision 1. Execution and process instance
		// both take the instance's BPMN id, and the creator is the assignee.
		ActTaskPo actTask = new ActTaskPo();
		actTask.setId(UniqueIdUtil.getId());
		actTask.setRev(1);
		actTask.setExecutionId(instance.getBpmnInstId());
		actTask.setProcInstId(instance.getBpmnInstId());
		actTask.setAssignee(instance.getCreateBy());
	}

	/**
	 * 删除当前节点的任务
	 * @param procInstId  actInstId
	 * @param targetNodeId 当前节点
	 */
	public void delByInstIdExecNodeId(String procInstId, String targetNodeId) {
		// Task ids come from bpmExecRepository.findBehandTaskIds for this instance and node. An
		// empty result does nothing; otherwise the task rows and their candidates are removed
		// together.
		List<String> taskIds = bpmExecRepository.findBehandTaskIds(null, procInstId, targetNodeId, true);
		if(BeanUtils.isEmpty(taskIds)) return;
		removeByIdList(taskIds);
		bpmTaskAssign.removeByTasks(taskIds);
	}
	
	public void assignee(String[] taskIdArr, String[] userIdArr){
		// Empty task or user arrays raise BaseException before anything changes.
		if(BeanUtils.isEmpty(taskIdArr))
			throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_DESIGNATED_EXECUTOR_TASK.getCode(), 
					StateEnum.ERROR_BPMN_ID_EMPTY_DESIGNATED_EXECUTOR_TASK.getText());
		if(BeanUtils.isEmpty(userIdArr))
			throw new BaseException(StateEnum.ERROR_BPMN_DESIGNATED_EXECUTOR_PERSON_ID_EMPTY.getCode(), 
					StateEnum.ERROR_BPMN_DESIGNATED_EXECUTOR_PERSON_ID_EMPTY.getText());
		
		BpmTaskPo po=null; 
		boolean isSign=false;
		StringBuilder taskMsg=new StringBuilder();
		StringBuilder signMsg=new StringBuilder();
		BpmApprovePo bpmApprovePo=null;
		// Each task is handled on its own. Missing ids and countersign tasks are collected for the
		// error message and skipped; the rest get the users added, are unlocked and have their
		// approval record extended.
		for(String taskId : taskIdArr){
			po=bpmTaskRepository.get(taskId);
			if(BeanUtils.isEmpty(po)){
				taskMsg.append( "【" ).append( taskId ).append( "】" );
				continue;
			}
			isSign=bpmTaskSignRepository.isSign(taskId);
			if(isSign){
				signMsg.append( "【" ).append( po.getName() ).append( "】" );
				continue;
			}
			bpmTaskAssign.addAssign(po, userIdArr);
			//解锁
			lockOrUnlock(taskId,"0",BpmTaskPo.UNLOCK);
			bpmApproveRepository.setForUpdate();
			bpmApprovePo=bpmApproveRepository.getByTaskId(taskId, null);
			bpmApproveRepository.removeForUpdate();
			// Tasks without an approval record keep only the new candidate assignment.
			if(BeanUtils.isEmpty(bpmApprovePo))	continue;
			updateApprove(bpmApprovePo, userIdArr);
		}
		StringBuilder resultMsg=new StringBuilder();
		if(taskMsg.length()>0){
			resultMsg.append(taskMsg).append("任务不存在！");
		}
		if(signMsg.length()>0){
			resultMsg.append(signMsg).append("会签任务不支持指定执行人，如需变更请使用会签特权补签！");
		}
		// If any task was missing or is a countersign task, a RuntimeException is thrown after the
		// other tasks were already processed, and no removal event is published. Otherwise one
		// event covers all the ids.
		if(resultMsg.length()>0){
			throw new RuntimeException(resultMsg.toString());
		}else{
			//发布待办移除事件
			BpmUtil.publishTaskPenddingRemoveEventByTaskId(taskIdArr);
		}
	}
	
	/**
	 * 同步更新审批表中的待办人数据
	 * @param bpmApprovePo
	 * @param userIdArr
	 */
	private void updateApprove(BpmApprovePo bpmApprovePo,String[] userIdArr){
		// Qualified holders are stored as a JSON array of id and type maps. Each requested user is
		// added as an employee entry unless one with the same id and type employee exists; for
		// example, u1 already present plus users u1 and u2 gives entries u1 and u2.
		String qualfieds = bpmApprovePo.getQualfieds();
		//将身份json字符串转成List<Map<String, Object>>
		@SuppressWarnings("rawtypes")
		List<Map> jsonArray = JacksonUtil.getDTOList(qualfieds, Map.class);
		if(BeanUtils.isNotEmpty(jsonArray)){
			for(String id : userIdArr ){
				int j=0, len = jsonArray.size();
				for(; j < len; j++){
					@SuppressWarnings("rawtypes")
					Map json = jsonArray.get(j);
					if(MapUtil.getString(json, "id").equals(id)
							&& MapUtil.getString(json, "type").equals("employee")){
						break;
					}
				}
				//没有找到
				if(j >= len ){
					Map<String, Object> jsonObject = new HashMap<String, Object>();
					jsonObject.put("id", id);
					jsonObject.put("type", "employee");
					jsonArray.add(jsonObject);
				}
			}
			bpmApprovePo.setQualfieds(JacksonUtil.toJsonString(jsonArray));
		}else{
			// An empty existing list is replaced by one employee entry per requested id, repeated
			// ids included.
			jsonArray = new ArrayList<>();
			for (String id : userIdArr) {
				Map<String, Object> jsonObject = new HashMap<String, Object>();
				jsonObject.put("id", id);
				jsonObject.put("type", "employee");
				jsonArray.add(jsonObject);
			}
			bpmApprovePo.setQualfieds(JacksonUtil.toJsonString(jsonArray));
		}
		bpmApprove.update(bpmApprovePo);
	}
	
	/**
	 * 按BPMN实例ID更新任务的挂起状态
	 * @param processInstId
	 * @param state
	 */
	private void updateStatusByBpmnInstanceId(String processInstId, int state) {
		// All tasks of the BPMN instance, unpaged, are read for update, given the new suspend
		// state and written back in one batch.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("BPMN_INST_ID_", processInstId, processInstId, QueryOP.EQUAL);
		bpmTaskRepository.setForUpdate();
		List<BpmTaskPo> list=(List<BpmTaskPo>) bpmTaskRepository.query(queryFilter);
		bpmTaskRepository.removeForUpdate();
		
		for(BpmTaskPo bpmTaskPo : list){
			bpmTaskPo.setSuspendState(state);
		}
		updateBatch(list);
	}

	/**
	 * 更新实例状态
	 * 
	 * @param processInstId
	 * @param state
	 * @param curUser
	 * @param cause
	*/
	public void updateStatusByBpmnInstanceId(String processInstId, int state, String curUser, String cause) {
		// 修改状态
		updateStatusByBpmnInstanceId(processInstId, state);
		
		//创建日志
		BpmOperTypeEnum operType = null;
		// A state other than SUSPEND or UNSUSPEND leaves operType null for the log.
		if(BpmTaskPo.SUSPEND.intValue() == state){
			operType = BpmOperTypeEnum.SUSPEND;
		}else if(BpmTaskPo.UNSUSPEND.intValue() == state){
			operType = BpmOperTypeEnum.RECOVER;
		}
		saveTaskLog(processInstId,operType,curUser,cause);
	}
	
	/**
	 * 保存任务日志
	 * @param bpmnInstanceId
	 * @param operType
	 */
	private void saveTaskLog(String bpmnInstanceId,BpmOperTypeEnum operType,String curUser, String cause){
		//查询到实例
		BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstanceId);
		//任务列表
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(instance.getId());
		// The instance is found by its BPMN id to get its own id, and each of its tasks gets one
		// log entry. A non-blank cause is appended in parentheses, so content X with cause Y
		// becomes X(Y).
		if(BeanUtils.isEmpty(tasks)){
			return;
		}
		BpmOperLogPo po=null;
		for(BpmTaskPo task :tasks){
			po=BpmOperLogBuilder.build(task,operType,curUser);
			if(StringUtil.isNotBlank(cause)){
				po.setContent(StringUtil.build(po.getContent(),"(",cause,")"));
			}
			//创建BpmOperLog
			BpmUtil.createBpmOperLog(po);
		}
	}
	
	public void updateTypeIdByDefId(String typeId, List<String> defIds) {
		// Collects the ids of every task of the given definitions and runs updateTypeIdByDefId
		// with the new category. It then publishes pending-task removal for those ids.
		List<BpmTaskPo> tasks=bpmTaskRepository.findByDefId(defIds);
		List<String> ids=new ArrayList<>();
		for (BpmTaskPo po : tasks) {
			ids.add(po.getId());
		}
		update("updateTypeIdByDefId", ids, b().a("typeId", typeId).a("defIds", defIds).p());
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(ids.toArray(new String[ids.size()]));
	}
	
	public void automaticallyUpdateExecutors(List<String> taskIds) {
		BpmTaskUpdateExecutorsUtil.automaticallyUpdateExecutors(taskIds);
	}
}
