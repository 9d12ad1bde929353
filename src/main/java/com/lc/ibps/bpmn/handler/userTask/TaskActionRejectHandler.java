package com.lc.ibps.bpmn.handler.userTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.utils.BpmRejectUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

/**
 * 任务驳回处理器（驳回、驳回上一步、驳回发起人），仿撤回处理器：
 * 找到驳回目标节点，做驳回校验，记录目标节点的执行人，更新当前节点执行历史，弹栈，设置“驳回目标节点”变量，然后跳转完成任务。
 */
@Component
public class TaskActionRejectHandler extends AbstractTaskActionHandler {

	private BpmExecRepository bpmExecRepository;
	private BpmExec bpmExecDomain;
	@SuppressWarnings("rawtypes")
	private NatProInstService natProInstService;
	private IBpmDefineReader bpmDefineReader;
	private BpmApproveRepository bpmApproveRepository;
	private TaskActionRevokeHandler taskActionRevokeHandler;

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}

	@SuppressWarnings("rawtypes")
	@Autowired
	public void setNatProInstService(NatProInstService natProInstService) {
		this.natProInstService = natProInstService;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

	@Autowired
	public void setTaskActionRevokeHandler(TaskActionRevokeHandler taskActionRevokeHandler) {
		this.taskActionRevokeHandler = taskActionRevokeHandler;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.REJECT;
	}

	@Override
	public boolean isNeedCompleteTask() {
		return true;
	}

	@Override
	public Short getExecStatus() {
		return BpmExecPo.EXEC_STATUS_REJECT;
	}

	/**
	 * 按动作类型取执行历史状态
	 */
	private Short getExecStatus(ActionType actionType) {
		// Reject-to-previous and reject-to-start get their own history status. Every other action,
		// including plain reject, falls back to EXEC_STATUS_REJECT.
		if (ActionType.REJECT_TO_PREVIOUS.equals(actionType)) {
			return BpmExecPo.EXEC_STATUS_REJECT_PREVIOUS;
		}
		if (ActionType.REJECT_TO_START.equals(actionType)) {
			return BpmExecPo.EXEC_STATUS_REJECT_STARTER;
		}
		return getExecStatus();
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// The handler definition's action type wins over the command's. The action name falls back
		// to the type key, and the rejection-count rule matches on that name.
		ActionType actionType = def != null && def.getActionType() != null ? def.getActionType() : cmd.getActionType();
		String actionName = StringUtil.isNotBlank(cmd.getActionName()) ? cmd.getActionName() : actionType.getKey();

		String instId = cmd.getInstId();
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		// The task must arrive as the transit variable "bpmTask_". Without it there is nothing to
		// reject from.
		if (task == null) {
			throw new BaseException(StateEnum.ERROR_BPMN_REJECT_TASK.getCode(), StateEnum.ERROR_BPMN_REJECT_TASK.getText(), new Object[0]);
		}
		if (StringUtil.isBlank(instId)) {
			instId = task.getProcInstId();
		}
		String procDefId = task.getProcDefId();
		IBpmNodeDefine currNode = bpmDefineReader.getNode(procDefId, task.getNodeId());

		// 驳回规则：连续驳回、驳回次数
		if (currNode != null) {
			// 按钮编码为空时（如默认按钮）以别名作编码，驳回规则按编码匹配按钮
			for (Button button : currNode.getButtonList()) {
				// Codes are filled before the rule checks below, because those checks match
				// buttons by code.
				if (button != null && button.getCode() == null) {
					button.setCode(button.getAlias() == null ? "" : button.getAlias());
				}
			}
			List<BpmApprovePo> records = bpmApproveRepository.getByInstId(instId);
			// The continuous-reject check only runs once the instance has at least two approval
			// records.
			if (records != null && records.size() >= 2) {
				BpmRejectUtil.continuousReject(currNode, instId);
			}
			BpmRejectUtil.rejectionTimes(currNode, instId, actionName);
		}

		// 当前节点的执行历史
		BpmExecPo currExec = bpmExecRepository.getFirstByInstNodeStatus(instId, task.getNodeId(), BpmExecPo.EXEC_STATUS_INIT);
		// The current node must still have an INIT history record. It is the starting point for
		// finding the previous node.
		if (currExec == null) {
			throw new BaseException(StateEnum.ERROR_BPMN_REJECT_TASK.getCode(), StateEnum.ERROR_BPMN_REJECT_TASK.getText(), new Object[0]);
		}

		// The token is read before popping. It is used both as the destination token and for the
		// pop, so the target runs on the same branch.
		Object objToken = natProInstService.getVariable(task.getExecId(), "token_");
		String currentToken = objToken != null ? objToken.toString() : null;

		// 驳回目标
		BpmExecPo targetExec = findTargetExec(cmd, actionType, instId, task, currExec);
		// Having no target, or a target that is the current node, is an error. The node's own
		// continue-reject rule is checked first, so it may throw its own error instead.
		if (targetExec == null || task.getNodeId().equals(targetExec.getNodeId())) {
			if (currNode != null) {
				BpmRejectUtil.rejectContinueException(currNode);
			}
			throw new BaseException(StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getCode(),
					StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getText(), new Object[0]);
		}
		String destinationNode = targetExec.getNodeId();
		// 并行、包容分支内外的驳回校验
		BpmRejectUtil.rejectValidation(procDefId, task.getNodeId(), destinationNode);

		cmd.setDestination(destinationNode);
		cmd.setDestinationToken(currentToken);

		// 目标节点的执行人：非干预且非会签时取执行历史的身份
		if (isZero(targetExec.getInterpose()) && isZero(targetExec.getIsMulitiTask())) {
			List<BpmIdentity> identitys = bpmExecRepository.findBpmIdentityById(targetExec.getId());
			if (BeanUtils.isNotEmpty(identitys)) {
				Set<BpmIdentity> uniqueSet = new HashSet<BpmIdentity>(identitys);
				cmd.addBpmIdentity(destinationNode, new ArrayList<BpmIdentity>(uniqueSet));
			}
		}
		// 驳回按钮的审批模式（原审批人/最新审批人）
		if (currNode != null) {
			BpmRejectUtil.rejectApproveMode(currNode, destinationNode, cmd, actionName, task);
		}

		// 更新当前节点执行历史
		BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, task.getNodeId(), null);
		if (bpmExec != null) {
			bpmExec.setEndTime(new Date());
			bpmExec.setExerId(cmd.getCurUser());
			bpmExec.setExecStatus(getExecStatus(actionType));
			bpmExec.setTargetNode(destinationNode);
			bpmExec.setInterpose(cmd.isInterpose() ? (short) 1 : (short) 0);
			bpmExecDomain.update(bpmExec);
		}

		// 弹栈（非直来直往时标记取消目标节点后的任务）
		String handMode = cmd.getBackHandMode();
		if (StringUtil.isBlank(handMode)) {
			handMode = (String) cmd.getTransitVars("backHandMode");
		}
		if (StringUtil.isBlank(handMode)) {
			handMode = "direct";
		}
		// Reject-to-start pops back to the start. Every other action pops back to the resolved
		// destination.
		if (ActionType.REJECT_TO_START.equals(actionType)) {
			bpmExecDomain.popToStart(instId, task.getNodeId(), handMode, cmd.getCurUser());
		} else {
			bpmExecDomain.pop(instId, task.getNodeId(), currentToken, handMode, destinationNode, currentToken, cmd.getCurUser());
		}

		// 直来直往：设置流程变量“驳回目标节点”（目标节点完成后回到本节点）；按流程图走时不设
		if ("direct".equals(handMode)) {
			// The delegate task's execution is preferred, and the task's own execution is used
			// when the session has no delegate task.
			BpmDelegateTask delegateTask = pluginSession.getBpmDelegateTask();
			String executionId = delegateTask != null ? delegateTask.getExecutionId() : task.getExecId();
			ContextVariableUtil.INSTANCE.setVariable(executionId, "targetNodeId_", task.getNodeId());
		}
	}

	/**
	 * 找驳回目标节点的执行历史：驳回发起人取开始节点后的第一个任务节点；指定了目标时取目标节点已完成的执行历史；
	 * 其它取上一个（跳过的节点再往上）执行的节点。
	 */
	private BpmExecPo findTargetExec(IbpsTaskFinishCmd cmd, ActionType actionType, String instId, IBpmTask task, BpmExecPo currExec) {
		// Reject-to-start targets the first task node. If none is found, the initial history
		// record is used, unless that record is the start node.
		if (ActionType.REJECT_TO_START.equals(actionType)) {
			String firstNodeId = getFirstTaskNodeId(task.getProcDefId());
			if (StringUtil.isBlank(firstNodeId)) {
				BpmExecPo init = bpmExecRepository.getInit(instId);
				if (init != null && !NodeType.START.getKey().equals(init.getNodeType())) {
					return init;
				}
				return null;
			}
			return getCompletedExec(instId, firstNodeId);
		}
		String destination = cmd.getDestination();
		// An explicit destination is honoured only for plain reject. The previous and to-start
		// variants ignore it.
		if (ActionType.REJECT.equals(actionType) && StringUtil.isNotBlank(destination)) {
			return getCompletedExec(instId, destination);
		}
		BpmExecPo exec = taskActionRevokeHandler.handleSkipNode(instId, task, currExec, BpmExecPo.EXEC_STATUS_INIT);
		// When skip-node handling yields nothing, loops back to this node, or reaches the start
		// event, the previous node is searched on the process graph instead.
		if (exec == null || task.getNodeId().equals(exec.getNodeId())
				|| NodeType.START.getKey().equals(exec.getNodeType())) {
			// 执行历史的先后关系找不到时，沿流程图往回找已执行过的任务节点
			return findPrevTaskExecByDefine(instId, task);
		}
		return exec;
	}

	/**
	 * 沿流程图的输入节点往回（越过网关等非任务节点）找最近的、已执行完的任务节点
	 */
	private BpmExecPo findPrevTaskExecByDefine(String instId, IBpmTask task) {
		IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		if (node == null) {
			return null;
		}
		// Breadth-first walk over incoming nodes. The visited set, seeded with the current node,
		// stops cycles and keeps the walk from returning the node itself.
		List<IBpmNodeDefine> queue = new ArrayList<IBpmNodeDefine>(node.getIncomeNodeList());
		Set<String> visited = new HashSet<String>();
		visited.add(node.getNodeId());
		while (!queue.isEmpty()) {
			IBpmNodeDefine prev = queue.remove(0);
			if (!visited.add(prev.getNodeId())) {
				continue;
			}
			// Only user and sign tasks can be targets. Gateways and other nodes are passed through
			// toward their own inputs.
			if (NodeType.USERTASK.equals(prev.getType()) || NodeType.SIGNTASK.equals(prev.getType())) {
				BpmExecPo exec = getCompletedExec(instId, prev.getNodeId());
				if (exec != null) {
					return exec;
				}
			}
			queue.addAll(prev.getIncomeNodeList());
		}
		return null;
	}

	private BpmExecPo getCompletedExec(String instId, String nodeId) {
		// Status priority is complete, then reject, then reject-previous, then reject-starter. A
		// node that itself rejected earlier still counts as executed.
		BpmExecPo exec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, BpmExecPo.EXEC_STATUS_COMPLETE);
		if (exec == null) {
			exec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, BpmExecPo.EXEC_STATUS_REJECT);
		}
		if (exec == null) {
			exec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, BpmExecPo.EXEC_STATUS_REJECT_PREVIOUS);
		}
		if (exec == null) {
			exec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, BpmExecPo.EXEC_STATUS_REJECT_STARTER);
		}
		return exec;
	}

	/**
	 * 开始节点后的第一个任务节点
	 */
	private String getFirstTaskNodeId(String procDefId) {
		IBpmNodeDefine start = bpmDefineReader.getStartEvent(procDefId);
		if (start == null) {
			return null;
		}
		// Only direct successors of the start event are checked. A gateway right after the start
		// gives null.
		for (IBpmNodeDefine node : start.getOutgoingNodeList()) {
			if (NodeType.USERTASK.equals(node.getType()) || NodeType.SIGNTASK.equals(node.getType())) {
				return node.getNodeId();
			}
		}
		return null;
	}

	/**
	 * Null is treated the same as zero.
	 */
	private static boolean isZero(Short value) {
		return value == null || value.shortValue() == 0;
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
		// Runs after the task is completed, so the flow is triggered from the redirected
		// destination.
		BpmUtil.trigerFlow((IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd());
	}

}
