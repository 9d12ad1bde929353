/*
 * Records the path a process instance takes as a chain of execution records (BpmExecPo) joined by
 * route rows (BpmExecSeqPo), and lets that path be walked back for reject and revoke. The push
 * methods build a record for a user task, an automatic node, an incoming gateway, a sub-process
 * end gateway or a start/end event, and hang it under the parent record whose id is read from the
 * "parentExecId_" variable. Several of them write the new id back into that variable, so the next
 * push chains onto it. The pop methods only check that a record exists at the destination node
 * and, unless the mode is "direct", leave transit variables on the instance's ActionCmd for later
 * steps. State shared between calls lives in those ActionCmd transit variables and in context
 * variables keyed by execution id.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmExecUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmExec extends AbstractDomain<String, BpmExecPo> {

	private static final Logger logger = LoggerFactory.getLogger(BpmExec.class);
	private static final long serialVersionUID = -813765416401812502L;

	/**
	 * 流程定义读取接口
	 */
	private IBpmDefineReader bpmDefineReader;

	/**
	 * 流程执行Repository
	 */
	private BpmExecRepository bpmExecRepository;

	/**
	 * 流程执行Dao
	 */
	private BpmExecDao bpmExecDao;

	/**
	 * 流程执行查询Dao
	 */
	private BpmExecQueryDao bpmExecQueryDao;

	/**
	 * 流程执行路线查询dao
	 */
	private BpmExecSeqQueryDao bpmExecSeqQueryDao;

	/**
	 * 流程执行路线dao
	 */
	private BpmExecSeqDao bpmExecSeqDao;

	/**
	 * 流程实例数据库接口
	 */
	private BpmInstRepository bpmInstRepository;

	private BpmInstHisRepository bpmInstHisRepository;

	/**
	 * 取当前任务（自然人任务）
	 */
	private NatTaskService natTaskService;

	/**
	 * Loads a record by id through the repository; it is handed to the base class by
	 * getInternalFunctionGet and is transient, so it is not part of this service's serialized
	 * state.
	 */
	private transient Function<String, BpmExecPo> functionGet = new Function<String, BpmExecPo>() {
		@Override
		public BpmExecPo apply(String t) {
			return bpmExecRepository.get(t);
		}
	};

	// 流程定义读取接口
	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	/**
	 * Every collaborator is set through these injected setters, and none of the methods below
	 * checks them for null, so all must be wired before any push or pop runs.
	 */
	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmExecDao(BpmExecDao bpmExecDao) {
		this.bpmExecDao = bpmExecDao;
	}

	@Autowired
	public void setBpmExecQueryDao(BpmExecQueryDao bpmExecQueryDao) {
		this.bpmExecQueryDao = bpmExecQueryDao;
	}

	@Autowired
	public void setBpmExecSeqQueryDao(BpmExecSeqQueryDao bpmExecSeqQueryDao) {
		this.bpmExecSeqQueryDao = bpmExecSeqQueryDao;
	}

	@Autowired
	public void setBpmExecSeqDao(BpmExecSeqDao bpmExecSeqDao) {
		this.bpmExecSeqDao = bpmExecSeqDao;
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
	public void setNatTaskService(NatTaskService natTaskService) {
		this.natTaskService = natTaskService;
	}

	/**
	 * Nothing to prepare here; all state comes from the injected collaborators.
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmExecPo> getPoClass() {
		return BpmExecPo.class;
	}

	@Override
	protected IDao<String, BpmExecPo> getInternalDao() {
		return this.bpmExecDao;
	}

	@Override
	protected IQueryDao<String, BpmExecPo> getInternalQueryDao() {
		return this.bpmExecQueryDao;
	}

	@Override
	protected Function<String, BpmExecPo> getInternalFunctionGet() {
		// The function is passed to setFunctionGet again on every call before being returned.
		setFunctionGet(functionGet);
		return functionGet;
	}

	/**
	 * 自动任务入栈
	 *
	 * @param execution
	 */
	public void pushAutoTask(BpmDelegateExecution execution) {
		String bpmnInstId = execution.getBpmnInstId();
		BpmInstPo pinst = bpmInstRepository.getByInstId(bpmnInstId);

		BpmExecPo parentExec = null;
		BpmExecPo bpmExec = null;

		// parentExecId_ holds the id of the last record pushed on this execution; when it is
		// absent the parent lookup uses the id "0".
		Object pExecIdObject = execution.getVariable("parentExecId_");
		String parentExecId = (pExecIdObject != null) ? pExecIdObject.toString() : String.valueOf(0);
		if(logger.isDebugEnabled()){
			logger.debug("parentExecId is <{}>.",parentExecId);
		}
		parentExec = bpmExecRepository.get(parentExecId);

		MultiInstanceType multiInstType = execution.multiInstanceType();
		// 0 when the node is not multi-instance, 1 for any other multi-instance type; the same
		// rule is used in every push method.
		Short isMulitiTask = (Short) (MultiInstanceType.NO.equals(multiInstType) ? (short) 0 : 1);

		// 构造自动任务
		String procDefId = pinst.getProcDefId();
		String nodeId = execution.getNodeId();
		IBpmNodeDefine autoNode = bpmDefineReader.getNode(procDefId, nodeId);
		bpmExec = bpmExecRepository.constructByAutoNode(autoNode, pinst, parentExec, "0");
		bpmExec.setIsGatewayMetjoin((short) 0);
		bpmExec.setIsMulitiTask(isMulitiTask);
		bpmExec.setNodeId(nodeId);

		// The id is read only after create, so the next push on this execution chains its record
		// under this automatic node.
		create(bpmExec);
		ContextVariableUtil.INSTANCE.setVariable(execution.getId(), "parentExecId_", bpmExec.getId());
	}

	/**
	 * 子流程结束网关入栈
	 *
	 * @param execution
	 */
	public void pushCallActivityEndGateWay(BpmDelegateExecution execution) {
		String bpmnInstId = execution.getBpmnInstId();
		BpmInstPo pinst = bpmInstRepository.getByInstId(bpmnInstId);
		String procInstId = pinst.getId();
		// The current task is taken from the instance's ActionCmd transit variable "bpmTask_", and
		// the parent id is read from that task's variables rather than from the execution passed
		// in.
		ActionCmd cmd = BpmnContextUtil.getActionCmd(procInstId);
		IBpmTask bpmTask = (IBpmTask) cmd.getTransitVars("bpmTask_");
		BpmDelegateTask delegateTask = this.natTaskService.getByTaskId(bpmTask.getTaskId());

		BpmExecPo parentExec = null;
		BpmExecPo gatewayExec = null;

		Object pExecIdObject = delegateTask.getVariable("parentExecId_");
		String parentExecId = (pExecIdObject != null) ? pExecIdObject.toString() : String.valueOf(0);
		if(logger.isDebugEnabled()){
			logger.debug("parentExecId is <{}>.",parentExecId);
		}
		parentExec = bpmExecRepository.get(parentExecId);

		MultiInstanceType multiInstType = delegateTask.multiInstanceType();
		Short isMulitiTask = (Short) (MultiInstanceType.NO.equals(multiInstType) ? (short) 0 : 1);

		// 构造子流程结束网关
		String procDefId = pinst.getProcDefId();
		String nodeId = execution.getNodeId();
		IBpmNodeDefine gatewayNode = bpmDefineReader.getNode(procDefId, nodeId);
		gatewayExec = bpmExecRepository.constructByAutoNode(gatewayNode, bpmTask, parentExec, procInstId);
		gatewayExec.setIsGatewayMetjoin((short) 0);
		gatewayExec.setIsMulitiTask(isMulitiTask);
		// The record is stored as already finished (start and end set to now, status complete).
		// Its node id is built from the sub-end-gateway type key, "-" and the node id, so it stays
		// apart from records stored under the plain node id.
		gatewayExec.setNodeType(NodeType.SUBENDGATEWAY.getKey());
		gatewayExec.setStartTime(new Date());
		gatewayExec.setEndTime(new Date());
		gatewayExec.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		gatewayExec.setNodeId(StringUtil.build(NodeType.SUBENDGATEWAY.getKey(),"-",nodeId));
		create(gatewayExec);
		// The id is written on the super execution of the task, so the parent process continues
		// from this gateway.
		ContextVariableUtil.INSTANCE.setVariable(delegateTask.getSupperExecutionId(), "parentExecId_", gatewayExec.getId());
	}

	/**
	 * 加签任务入栈
	 *
	 * @param bpmTask
	 * @param copyTaskId
	 */
	public void pushAddSignTask(BpmTaskPo bpmTask, String copyTaskId) {
		// The for-update flag brackets only this one lookup and is cleared right after it.
		bpmExecRepository.setForUpdate();
		BpmExecPo bpmExec = bpmExecRepository.getByTaskId(copyTaskId);
		bpmExecRepository.removeForUpdate();

		// No record for the copied task means there is nothing to clone, so no add-sign record is
		// written.
		if (BeanUtils.isEmpty(bpmExec)) {
			return;
		}

		// Expects at least one route that targets the copied record; the first one is reused as
		// the template.
		List<BpmExecSeqPo> targetSeqList = bpmExecSeqQueryDao.findByTargetExecId(bpmExec.getId());

		/** 设置路线复制属性 */
		BpmExecSeqPo seq = (BpmExecSeqPo) targetSeqList.get(0);
		// Clearing the id and resetting the create time makes the route a new row; create then
		// points it at the new record.
		seq.setId(null);
		seq.setCreateTime(new Date());
		bpmExec.addExecSeq(seq);

		/** 设置执行属性 */
		bpmExec.setId(UniqueIdUtil.getId());
		bpmExec.setTaskId(bpmTask.getId());
		bpmExec.setCreateTime(new Date());

		create(bpmExec);
	}

	/**
	 * 任务压栈
	 *
	 * @param delegateTask
	 */

	public void push(BpmDelegateTask delegateTask) {
		String procInstId = (String) delegateTask.getVariable("instanceId_");
		// Looks the task up in the context task set of the instance; when it is not found, null is
		// passed on as bpmTask.
		IBpmTask bpmTask = getByTaskId(procInstId, delegateTask.getId());
		push(delegateTask, bpmTask);
	}

	/**
	 * 任务压栈
	 *
	 * @param delegateTask
	 * @param bpmTask
	 */
	public void push(BpmDelegateTask delegateTask, IBpmTask bpmTask) {

		String procDefId = (String) delegateTask.getVariable("processDefId_");
		String procInstId = (String) delegateTask.getVariable("instanceId_");
		String superProcInstId = (String) delegateTask.getVariable("parentInstanceId_");
		String nodeId = delegateTask.getTaskDefinitionKey();

		Object tokenObject = delegateTask.getVariable("token_");
		String token = (tokenObject != null) ? tokenObject.toString() : null;

		Object pExecIdObject = delegateTask.getVariable("parentExecId_");
		String parentExecId = (pExecIdObject != null) ? pExecIdObject.toString() : String.valueOf(0);
		if(logger.isDebugEnabled()){
			logger.debug("parentExecId is <{}>.", parentExecId);
		}
		BpmExecPo parentExec = null;
		BpmExecPo bpmExec = null;
		BpmExecPo gatewayExec = null;

		String targetNodeType = null;

		// cmd is the command of this instance and is used without a check; pcmd belongs to the
		// parent instance and may be empty when there is none, which is checked further down.
		ActionCmd cmd = BpmnContextUtil.getActionCmd(procInstId);
		ActionCmd pcmd = BpmnContextUtil.getActionCmd(superProcInstId);

		parentExec = bpmExecRepository.get(parentExecId);

		MultiInstanceType multiInstType = delegateTask.multiInstanceType();
		Short isMulitiTask = (Short) (MultiInstanceType.NO.equals(multiInstType) ? (short) 0 : 1);

		// Gateways that lie between the parent record and this node; each one gets its own record
		// ahead of the task record.
		List<IBpmNodeDefine> gatewayNodes = BpmExecUtil.getInComeGateways(procDefId, nodeId, parentExec);
		IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(procDefId, nodeId);
		if (null == bpmNodeDef) {
			throw new BaseException(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getCode(),
					String.format(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getText(),procDefId,nodeId),new Object[] { procDefId, nodeId });
		}
		// Defaults to the node's own type; a join event below can replace it, together with
		// nodeId.
		targetNodeType = bpmNodeDef.getType().getKey();
		Short isGatewayMentJoin = (short) 0;

		boolean isGatewayUnmetJoinEvent = false;
		boolean isGatewayMetJoinEvent = false;

		// A join event is consumed once: the event type is cleared after use. For example, if the
		// unmet branch fires, CurrentEventType becomes null, so the met check just below cannot
		// also fire on the same command.
		if (cmd.getTransitVars("CurrentEventType") != null && "GatewayUnmetJoinEvent".equals(cmd.getTransitVars("CurrentEventType").toString())) {
			isGatewayUnmetJoinEvent = true;
			targetNodeType = cmd.getTransitVars("GatewayUnmetNoteType").toString();
			nodeId = bpmTask.getNodeId();
			isGatewayMentJoin = (short) 1;
			cmd.addTransitVars("CurrentEventType", null);
		}

		if (cmd.getTransitVars("CurrentEventType") != null && "GatewayMetJoinEvent".equals(cmd.getTransitVars("CurrentEventType").toString())) {
			isGatewayMetJoinEvent = true;
			targetNodeType = cmd.getTransitVars("GatewayMetNoteType").toString();
			nodeId = bpmTask.getNodeId();
			isGatewayMentJoin = (short) 1;
			cmd.addTransitVars("CurrentEventType", null);
		}

		// The same join checks run against the parent instance's command. Only the met branch
		// clears CurrentEventType there, so after an unmet match the met test on the same value
		// simply fails.
		if (BeanUtils.isNotEmpty(pcmd)) {
			if (pcmd.getTransitVars("CurrentEventType") != null && "GatewayUnmetJoinEvent".equals(pcmd.getTransitVars("CurrentEventType").toString())) {
				isGatewayUnmetJoinEvent = true;
				targetNodeType = pcmd.getTransitVars("GatewayUnmetNoteType").toString();
				nodeId = bpmTask.getNodeId();
				isGatewayMentJoin = (short) 1;
			}

			if (pcmd.getTransitVars("CurrentEventType") != null && "GatewayMetJoinEvent".equals(pcmd.getTransitVars("CurrentEventType").toString())) {
				isGatewayMetJoinEvent = true;
				targetNodeType = pcmd.getTransitVars("GatewayMetNoteType").toString();
				nodeId = bpmTask.getNodeId();
				isGatewayMentJoin = (short) 1;
				pcmd.addTransitVars("CurrentEventType", null);
			}
		}

		/** 推入网关 */
		if (BeanUtils.isNotEmpty(gatewayNodes)) {
			// Each gateway record becomes the parent of the next (see the end of the loop), so two
			// incoming gateways produce parent, gateway 1, gateway 2 and then the task record.
			for (int i = 0; i < gatewayNodes.size(); i++) {
				IBpmNodeDefine gatewayNode = gatewayNodes.get(i);

				// Single-instance tasks push every incoming gateway. Multi-instance tasks skip
				// sub-process end gateways.
				if (MultiInstanceType.NO.equals(multiInstType)) {

				}else{ // 多实例
					//多实例的，如果是子流程的，则结束网关类型不进行压栈
					if(NodeType.SUBENDGATEWAY.getKey().equalsIgnoreCase(gatewayNode.getType().getKey())){
						continue;
					}
				}

				if (logger.isDebugEnabled())
					logger.debug("Incoming gateway is not null.Gatway node is <{}/{}>", gatewayNode.getNodeId(), gatewayNode.getName());

				// The for-update flag is set only around this construct call.
				bpmExecRepository.setForUpdate();
				gatewayExec = bpmExecRepository.constructByAutoNode(gatewayNode, bpmTask, parentExec, superProcInstId);
				bpmExecRepository.removeForUpdate();
				gatewayExec.setIsGatewayMetjoin((short) 0);

				// 是否是子流程开始网关
				// 是的话，不查找数据库，直接压栈
				if (StringUtil.isEmpty(superProcInstId) || !NodeType.SUBSTARTGATEWAY.getKey().equalsIgnoreCase(gatewayNode.getType().getKey())) {
					// 查找一下库里是否存在该网关的执行信息
					BpmExecPo gatewayExec0 = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(procInstId, gatewayNode.getNodeId(), BpmExecPo.EXEC_STATUS_COMPLETE);
					if (BeanUtils.isEmpty(gatewayExec0)) {
						gatewayExec0 = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(procInstId, gatewayNode.getNodeId(), BpmExecPo.EXEC_STATUS_INIT);
					}

					if (BeanUtils.isNotEmpty(gatewayExec0)) {
						gatewayNode.setBpmGatewayExecId(gatewayExec0.getId());
						gatewayExec.setId(gatewayExec0.getId());
						cmd.addGateway(gatewayNode);
					}
				}

				// List.contains compares node definitions with equals; a gateway not yet
				// registered on the command gets a new record, which is then registered with its
				// id.
				if (!cmd.getGateways().contains(gatewayNode)) {
					create(gatewayExec);
					gatewayNode.setBpmGatewayExecId(gatewayExec.getId());
					cmd.addGateway(gatewayNode);

					// 压入父流程结束网关
					if (NodeType.SUBENDGATEWAY.getKey().equalsIgnoreCase(gatewayNode.getType().getKey()) && StringUtil.isNotEmpty(superProcInstId)) {
						Short status = BpmExecPo.EXEC_STATUS_INIT;
						if (isGatewayMetJoinEvent) {
							status = BpmExecPo.EXEC_STATUS_COMPLETE;
						}

						goToSuperInstExec(delegateTask, gatewayExec, gatewayNode.getNodeId(), gatewayNode.getType().getKey(),status);
					}

				} else {
					// An already registered gateway gives its stored record id; if several entries
					// share the node id, the last one wins.
					for (IBpmNodeDefine theGatewayNode : cmd.getGateways()) {
						if (theGatewayNode.getNodeId().equals(gatewayNode.getNodeId())) {
							gatewayExec.setId(theGatewayNode.getBpmGatewayExecId());
						}
					}
					// During a normal revoke, a new route row links the parent record to the
					// reused gateway record, so the revoked path stays connected.
					if (BeanUtils.isNotEmpty(delegateTask.getVariable("handModeNormalRevoke"))) {
						BpmExecSeqPo seqPo = new BpmExecSeqPo();
						seqPo.setSrcExecId(parentExec.getId());
						seqPo.setSrcProcExecId(parentExec.getId());
						seqPo.setTargetExecId(gatewayExec.getId());
						bpmExecSeqDao.create(seqPo);
					}

				}

				parentExec = gatewayExec;
			}
		}

		/******** 汇聚入栈 ********/

		if (isGatewayUnmetJoinEvent) {
			BpmExecPo tmpBpmExec = bpmExecRepository.getFirstByInstNodeStatus(procInstId, nodeId, BpmExecPo.EXEC_STATUS_INIT);
			if (BeanUtils.isEmpty(tmpBpmExec)) {
				bpmExec = bpmExecRepository.construct(bpmTask, parentExec, superProcInstId);
				bpmExec.setIsMulitiTask(isMulitiTask);
				bpmExec.setTaskToken(token);
				bpmExec.setTaskId("0");
				bpmExec.setExerId("0");
				bpmExec.setIsGatewayMetjoin(isGatewayMentJoin);
				bpmExec.setNodeType(targetNodeType);
				if(StringUtil.isNotEmpty(superProcInstId)){
					bpmExec.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
				}
				create(bpmExec);
				ContextVariableUtil.INSTANCE.removeVariable(delegateTask.getExecutionId(), "targetNodeId_");
			} else {
				bpmExec = bpmExecRepository.construct(bpmTask, parentExec, superProcInstId);
				List<BpmExecSeqPo> execSeqList = (List<BpmExecSeqPo>) bpmExec.getExecSeqList();
				bpmExec = bpmExecRepository.getByTaskId(bpmTask.getTaskId());
				for (BpmExecSeqPo seqPo : execSeqList) {
					seqPo.setSrcExecId(bpmExec.getId());
					seqPo.setSrcProcExecId(bpmExec.getId());
					seqPo.setTargetExecId(tmpBpmExec.getId());
					bpmExecSeqDao.create(seqPo);
				}
			}

		} else if (isGatewayMetJoinEvent) {

			BpmExecPo tmpBpmExec = bpmExecRepository.getByTaskId(bpmTask.getTaskId());
			if (BeanUtils.isEmpty(tmpBpmExec)) {
				throw new BaseException(StateEnum.ERROR_BPMN_ID_NOT_EXECUTION_RECORD_TASK.getCode(),
						String.format(StateEnum.ERROR_BPMN_ID_NOT_EXECUTION_RECORD_TASK.getText(), bpmTask.getTaskId()),
						new Object[] { bpmTask.getTaskId() });
			}

			bpmExec = bpmExecRepository.construct(bpmTask, parentExec, superProcInstId);
			List<BpmExecSeqPo> execSeqList = (List<BpmExecSeqPo>) bpmExec.getExecSeqList();
			bpmExecRepository.setForUpdate();
			// If no waiting record exists at the join node, the method returns without linking or
			// completing anything.
			bpmExec = bpmExecRepository.getFirstByInstNodeStatus(procInstId, nodeId, BpmExecPo.EXEC_STATUS_INIT);
			bpmExecRepository.removeForUpdate();
			if (BeanUtils.isEmpty(bpmExec)) {
				return;
			}
			// Routes run from the task's record to the waiting join record, which is then marked
			// complete with an end time.
			for (BpmExecSeqPo seqPo : execSeqList) {
				seqPo.setSrcExecId(tmpBpmExec.getId());
				seqPo.setSrcProcExecId(tmpBpmExec.getId());
				seqPo.setTargetExecId(bpmExec.getId());
				bpmExecSeqDao.create(seqPo);
			}

			bpmExec.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
			bpmExec.setEndTime(new Date());
			bpmExecDao.update(bpmExec);
			
			// Later pushes on this execution chain under the completed join record.
			ContextVariableUtil.INSTANCE.setVariable(delegateTask.getExecutionId(), "parentExecId_", bpmExec.getId());
		} else {

			/**
			 * 非多实例 任务存入节点，生成执行id
			 *
			 */
			if (MultiInstanceType.NO.equals(multiInstType)) {
				bpmExec = bpmExecRepository.construct(bpmTask, parentExec, superProcInstId);
				bpmExec.setIsMulitiTask(isMulitiTask);
				bpmExec.setTaskToken(token);
				bpmExec.setIsGatewayMetjoin(isGatewayMentJoin);
				bpmExec.setNodeType(targetNodeType);
				Object targetNodeIdObject = delegateTask.getVariable("targetNodeId_");
				if(logger.isDebugEnabled()){
					logger.debug("parentExecId is <{}>.",targetNodeIdObject);
				}
				// 手动任务回退
				// 当targetNodeId已经存在在流程变量中的情况下，有两种可能，1，驳回，2，撤销
				// 这儿要判定，如果是撤回的话，就正常进入，不设置目标节点
				Object revokeNormal = null;
				revokeNormal = delegateTask.getVariable("handModeNormalRevoke");
				// targetNodeId_ becomes the record's target node, except during a normal revoke.
				// For example "true" skips it, while "false" or any other text makes
				// Boolean.valueOf return false, so the target is set.
				if(revokeNormal != null){
					boolean isRevokeNormal = Boolean.valueOf(revokeNormal.toString());
					if ((null != targetNodeIdObject) && !isRevokeNormal) {
						bpmExec.setTargetNode(targetNodeIdObject.toString());
					}
				}else{
					if ((null != targetNodeIdObject)) {
						bpmExec.setTargetNode(targetNodeIdObject.toString());
					}
				}

				create(bpmExec);
				// The variable is removed so a later push on this execution does not pick up the
				// same target.
				ContextVariableUtil.INSTANCE.removeVariable(delegateTask.getExecutionId(), "targetNodeId_");
			} else {
				// Multi-instance: every instance gets its own record. The first one is built
				// fresh; later ones clone the first record found at this node and reuse its first
				// incoming route.
				List<BpmExecPo> tmpExecList = bpmExecRepository.findByInstNodeStatus(procInstId, nodeId, null);
				if (BeanUtils.isEmpty(tmpExecList)) {
					bpmExec = bpmExecRepository.construct(bpmTask, parentExec, superProcInstId);
					bpmExec.setIsMulitiTask(isMulitiTask);
					bpmExec.setTaskToken(token);
					bpmExec.setNodeType(targetNodeType);

				} else {
					bpmExec = (BpmExecPo) tmpExecList.get(0);
					List<BpmExecSeqPo> targetSeqList = bpmExecSeqQueryDao.findByTargetExecId(bpmExec.getId());

					/** 设置路线复制属性 */
					BpmExecSeqPo seq = (BpmExecSeqPo) targetSeqList.get(0);
					seq.setId(null);
					seq.setCreateTime(new Date());
					bpmExec.addExecSeq(seq);

					// The clone is reset to init and given a new id so it is stored as a separate
					// row; an empty route list for that record is not expected.
					bpmExec.setExecStatus(BpmExecPo.EXEC_STATUS_INIT);
					bpmExec.setId(UniqueIdUtil.getId());
				}
				bpmExec.setIsGatewayMetjoin(isGatewayMentJoin);
				bpmExec.setTaskId(bpmTask.getId());
				create(bpmExec);
			}

		}

	}


	/**
	 * Pushes a sub-process end gateway into the parent instance. The definition id comes from the
	 * running parent instance, or from its history when that is missing, and stays null if neither
	 * is found. A new record is created only when no init record exists at that node in the
	 * parent; otherwise routes are added to the existing one, and it is completed only when status
	 * is complete.
	 */
	private void goToSuperInstExec(BpmDelegateTask delegateTask, BpmExecPo superBpmExec, String nodeId, String targetNodeType, Short status) {

		String procInstId = (String) delegateTask.getVariable("instanceId_");
		String superProcInstId = (String) delegateTask.getVariable("parentInstanceId_");
		String superExecutionId = delegateTask.getSupperExecutionId();
		String executionId = delegateTask.getExecutionId();
		String defId = null;
		BpmInstPo inst = bpmInstRepository.get(superProcInstId);
		if (BeanUtils.isEmpty(inst)) {
			BpmInstHisPo instHis = (BpmInstHisPo) bpmInstHisRepository.get(superProcInstId);
			if (BeanUtils.isNotEmpty(instHis)) {
				defId = instHis.getProcDefId();
			}
		} else {
			defId = inst.getProcDefId();
		}
		IBpmTask bpmTask = getByTaskId(procInstId, delegateTask.getId());

		BpmExecPo bpmExec = null;

		bpmExecRepository.setForUpdate();
		 bpmExec = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(superProcInstId, nodeId,
				BpmExecPo.EXEC_STATUS_INIT);
		bpmExecRepository.removeForUpdate();
		if (BeanUtils.isEmpty(bpmExec)) {
			// The new parent-side record has task and executor "0" and both join and
			// multi-instance flags set to 1.
			bpmExec = bpmExecRepository.construct(bpmTask, superBpmExec, "0");
			bpmExec.setTaskId("0");
			bpmExec.setExerId("0");
			bpmExec.setProcDefId(defId);
			bpmExec.setProcInstId(superProcInstId);
			bpmExec.setNodeId(nodeId);
			bpmExec.setNodeType(targetNodeType);
			bpmExec.setExecStatus(status);
			bpmExec.setIsGatewayMetjoin((short) 1);
			bpmExec.setIsMulitiTask((short) 1);
			create(bpmExec);
		} else {
			// This record is built only to obtain its route list, and each route is pointed at the
			// existing parent-side record.
			BpmExecPo bpmExecTmp = bpmExecRepository.construct(bpmTask, superBpmExec, "0");

			List<BpmExecSeqPo> execSeqList = (List<BpmExecSeqPo>) bpmExecTmp.getExecSeqList();
			for (BpmExecSeqPo seqPo : execSeqList) {
				seqPo.setTargetExecId(bpmExec.getId());
				bpmExecSeqDao.create(seqPo);
			}

			if (BpmExecPo.EXEC_STATUS_COMPLETE.intValue() == status.intValue()) {
				bpmExec.setEndTime(new Date());
				bpmExec.setExecStatus(status);
				bpmExecDao.update(bpmExec);
			}

		}

		// Uses the super execution id when present, else this task's own execution, so the next
		// push continues from the parent-side record.
		ContextVariableUtil.INSTANCE.setVariable(StringUtil.isBlank(superExecutionId) ? executionId : superExecutionId, "parentExecId_",
				bpmExec.getId());

	}

	@Override
	public void create(BpmExecPo po) {
		// The record is written first and then each of its routes, with each route's target set to
		// the record's id; the route list is iterated without a null check.
		bpmExecDao.create(po);
		List<BpmExecSeqPo> seqList = po.getExecSeqList();
		for (BpmExecSeqPo seqPo : seqList) {
			seqPo.setTargetExecId(po.getId());
			bpmExecSeqDao.create(seqPo);
		}
	}

	/**
	 * 任务弹栈
	 *
	 * @param instId
	 * @param currentNode
	 * @param currentToken
	 * @param handleMode
	 * @param destinationNode
	 * @param destinationToken
	 * @param userId
	 */
	public void pop(String instId, String currentNode, String currentToken, String handleMode, String destinationNode, String destinationToken, String userId) {

		// A blank mode defaults to "direct", in which case only the existence check below takes
		// effect.
		if (StringUtil.isBlank(handleMode)) {
			handleMode = "direct";
		}

		// Only a completed record at the destination node counts; without one an error is thrown.
		BpmExecPo targetExec = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(instId, destinationNode, BpmExecPo.EXEC_STATUS_COMPLETE);
		if (BeanUtils.isEmpty(targetExec)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NODE_GOAL_EXECUTION_INFORMATION_DATA_NO_FOUND.getCode(),
					StateEnum.ERROR_BPMN_NODE_GOAL_EXECUTION_INFORMATION_DATA_NO_FOUND.getText(), new Object[] {});
		}

		if (!"direct".equals(handleMode)) {
			// Non-direct modes leave the cancel flag and target node on the instance's command for
			// the steps that follow.
			ActionCmd actionCmd = BpmnContextUtil.getActionCmd(instId);
			actionCmd.addTransitVars("isCancleNodeBehandTask", true);
			actionCmd.addTransitVars("targetNodeId", targetExec.getNodeId());
		}
	}

	/**
	 * 任务弹栈
	 *
	 * @param delegateTask
	 * @param instId
	 * @param currentNode
	 * @param currentToken
	 * @param handleMode
	 * @param destinationNode
	 * @param destinationToken
	 * @param userId
	 */
	public void popForRevoke(BpmDelegateTask delegateTask,String instId, String currentNode, String currentToken, String handleMode, String destinationNode, String destinationToken, String userId) {

		// Unlike pop, a blank mode here defaults to "normal", so a blank mode always sets the
		// transit variables below.
		if (StringUtil.isBlank(handleMode)) {
			handleMode = "normal";
		}

		// Falls back in order: completed, then rejected, then rejected to previous, then rejected
		// to starter; the first record found is the target.
		BpmExecPo targetExec = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(instId, destinationNode, BpmExecPo.EXEC_STATUS_COMPLETE);
		if (BeanUtils.isEmpty(targetExec)) {
			targetExec = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(instId, destinationNode, BpmExecPo.EXEC_STATUS_REJECT);
		}
		if (BeanUtils.isEmpty(targetExec)) {
			targetExec = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(instId, destinationNode, BpmExecPo.EXEC_STATUS_REJECT_PREVIOUS);
		}
		if (BeanUtils.isEmpty(targetExec)) {
			targetExec = (BpmExecPo) bpmExecRepository.getFirstByInstNodeStatus(instId, destinationNode, BpmExecPo.EXEC_STATUS_REJECT_STARTER);
		}

		if (BeanUtils.isEmpty(targetExec)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NODE_GOAL_EXECUTION_INFORMATION_DATA_NO_FOUND.getCode(),
					StateEnum.ERROR_BPMN_NODE_GOAL_EXECUTION_INFORMATION_DATA_NO_FOUND.getText(), new Object[] {});
		}

		if (!"direct".equals(handleMode)) {
			ActionCmd actionCmd = BpmnContextUtil.getActionCmd(instId);
			actionCmd.addTransitVars("isCancleNodeBehandTask", true);
			actionCmd.addTransitVars("targetNodeId", targetExec.getNodeId());
			// 标记为普通撤回
			ContextVariableUtil.INSTANCE.setVariable(delegateTask.getExecutionId(), "handModeNormalRevoke", "true");
		}
	}

	/**
	 * 弹栈到发起节点
	 *
	 * @param instId
	 * @param currentNode
	 * @param handleMode
	 * @param userId
	 */
	public void popToStart(String instId, String currentNode, String handleMode, String userId) {

		// The instance's starting record; its node id is read only in non-direct mode and is not
		// checked for emptiness.
		BpmExecPo targetExec = bpmExecRepository.getInit(instId);

		if (StringUtil.isBlank(handleMode)) {
			handleMode = "direct";
		}

		if (!"direct".equals(handleMode)) {
			ActionCmd actionCmd = BpmnContextUtil.getActionCmd(instId);
			actionCmd.addTransitVars("isCancleNodeBehandTask", true);
			actionCmd.addTransitVars("targetNodeId", targetExec.getNodeId());
			// In addition to the values pop sets, this marks the move as a reject back to the
			// start.
			actionCmd.addTransitVars("handModeNormalRejectStart", true);

		}
	}

	/**
	 * 删除执行记录
	 *
	 * @param procInstId
	 * @param targetNodeId
	 */
	public void removeBpmExec(String procInstId, String targetNodeId) {
		// Ids come from the repository's lookup for this instance and node; an empty result leaves
		// the records unchanged.
		List<String> execIds = bpmExecRepository.findBehandExecIds(procInstId, targetNodeId, true);
		if (BeanUtils.isEmpty(execIds)) {
			return;
		}

		bpmExecDao.removeByIds(execIds);
	}

	private IBpmTask getByTaskId(String instId, String taskId) {
		IBpmTask bpmTask = null;
		// Linear scan of the instance's context task set. Returns null when the set is empty or no
		// task id matches.
		Set<IBpmTask> taskSet = BpmnContextUtil.getByInstId(instId);
		if (BeanUtils.isEmpty(taskSet)) {
			return null;
		}
		Iterator<IBpmTask> it = taskSet.iterator();
		while (it.hasNext()) {
			bpmTask = it.next();
			if (bpmTask.getTaskId().equals(taskId)) {
				return bpmTask;
			}
		}

		return null;

	}

	/**
	 * 取消指定实例的之前入栈记录
	 *
	 * @param instId
	 * @param nodeId
	 * @param execStatusCancel
	 */
	public void cancelExec(String instId, String nodeId, Short execStatusCancel) {
		// Only records whose status is 0 at this node are cancelled; none found means nothing is
		// updated.
		List<BpmExecPo> execs = bpmExecRepository.findByInstNodeStatus(instId, nodeId, new Short("0"));
		if (BeanUtils.isEmpty(execs)) {
			return;
		}

		List<String> ids = new ArrayList<String>();
		for (BpmExecPo exec : execs) {
			ids.add(exec.getId());
		}

		// The update statement "cancelExec" receives the ids, instance, node and the given status
		// as named parameters.
		this.update("cancelExec", ids, b().a("ids", ids).a("instId", instId).a("nodeId", nodeId).a("execStatus", execStatusCancel).p());
	}


	public void pushEndEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId) {
		// End events and start events both go through pushEvent unchanged.
		pushStratOrEndEvent(nodeId, nodeType, procDefId, instId, parentExecId);
	}


	public void pushStratOrEndEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId) {
		pushEvent(nodeId, nodeType, procDefId, instId, parentExecId);
	}

	/**
	 * 入栈
	 *
	 */
	public void pushEvent(String nodeId, String nodeType, String procDefId, String instId, String parentExecId) {

		BpmExecPo parentExec = null;
		BpmExecPo gatewayExec = null;

		// Unlike task pushes, the parent id is given by the caller, and the new id is not written
		// back to parentExecId_.
		parentExec = bpmExecRepository.get(parentExecId);
		Short isMulitiTask = 0;
		IBpmNodeDefine gatewayNode = bpmDefineReader.getNode(procDefId, nodeId);
		gatewayExec = bpmExecRepository.constructByAutoNode(gatewayNode, procDefId, instId, parentExec, "0");
		gatewayExec.setIsGatewayMetjoin((short) 0);
		gatewayExec.setIsMulitiTask(isMulitiTask);
		gatewayExec.setNodeType(nodeType);
		// Events are stored as already finished: start and end are both now and the status is
		// complete.
		gatewayExec.setStartTime(new Date());
		gatewayExec.setEndTime(new Date());
		gatewayExec.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		gatewayExec.setNodeId(nodeId);

		// A start event whose parent record belongs to another instance records that instance as
		// its parent instance; for example, a parent record in instance A, pushed for a start in
		// instance B, gives parentProcInstId A.
		if(NodeType.START.getKey().equals(nodeType) && BeanUtils.isNotEmpty(parentExec) && !instId.equals(parentExec.getProcInstId())){
			gatewayExec.setParentProcInstId(parentExec.getProcInstId());
		}

		// An end event inherits the parent record's parent instance id, unless that id is "0" or
		// is this same instance.
		if(NodeType.END.getKey().equals(nodeType) && BeanUtils.isNotEmpty(parentExec) && !"0".equals(parentExec.getParentProcInstId()) && !instId.equals(parentExec.getParentProcInstId())){
			gatewayExec.setParentProcInstId(parentExec.getParentProcInstId());
		}

		create(gatewayExec);
	}

}
