/*
 * Revokes a user task by sending its process instance back to an earlier node. preActionHandler
 * runs pop, which finds the running execution history at the current node and picks a destination:
 * the given node, or the nearest earlier node that is not a gateway and was not skipped. pop then
 * puts the destination and its participants on the finish command, marks the current history as
 * revoked and calls popForRevoke. When the destination is a sign task, pop also records the
 * earlier signers. afterActionHandler calls BpmUtil.trigerFlow and then finishes the destination's
 * tasks with those signer records, keyed by the destination node id.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.vo.TaskUserMessage;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmRejectUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 任务撤回处理器
 *
 *
 */
@Component
public class TaskActionRevokeHandler extends AbstractTaskActionHandler {
	/**
	 * 执行历史领域实现类。
	 */
	private BpmExecRepository bpmExecRepository;
	/**
	 * 执行历史领域类。
	 */
	private BpmExec bpmExecDomain;

	/**
	 * 流程实例服务接口。
	 */
	@SuppressWarnings("rawtypes")
	private NatProInstService natProInstService;

	/**
	 * 流程定义读取器接口实现。
	 */
	private IBpmDefineReader bpmDefineReader;
	/**
	 * 评论领域类。
	 */
	private BpmApproveRepository bpmApproveRepository;
	/**
	 * 任务领域类。
	 */
	private BpmTaskRepository taskRepository;

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}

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
	public void setTaskRepository(BpmTaskRepository taskRepository) {
		this.taskRepository = taskRepository;
	}

	/**
	 * Returns true for every revoke, with no condition.
	 */
	@Override
	public boolean isNeedCompleteTask() {
		return true;
	}

	public ActionType getActionType() {
		return ActionType.REVOKE;
	}

	@Override
	public Short getExecStatus() {
		return BpmExecPo.EXEC_STATUS_REVOKE;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
		pop(pluginSession);
	}

	/**
	 * 撤回处理
	 *
	 * @param pluginSession
	 */
	private void pop(TaskActionPluginSession pluginSession) {
		// The session's command must be an IbpsTaskFinishCmd, because transit variables and
		// destination tokens are read from that type; any other command type fails here with a
		// ClassCastException.
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();

		// 流程实例Id。
		String instId = cmd.getInstId();
		// 驳回目标节点。
		String destinationNode = cmd.getDestination();
		// 驳回到指定节点目标实例号。
		String destinationToken = "";
		// 获取配置驳回类型，normal自动完成
		String handMode = (String) cmd.getTransitVars("backHandMode");
		// A null or blank backHandMode falls back to "normal", and that value is passed on to
		// popForRevoke.
		if (StringUtil.isBlank(handMode))// 配置的handMode参数为空处理
			handMode = "normal";
		// 当前的任务
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		// 获取的任务执行对象
		String exeId = task.getExecId();
		// 获取Token_。
		Object objToken = natProInstService.getVariable(exeId, "token_");
		// Stays null when the execution has no token_ variable; the same value later becomes the
		// destination token in either branch.
		String currentToken = objToken != null ? objToken.toString() : null;

		BpmExecPo exec = null;// 执行历史

		// 1. 找到当前节点中的状态为执行中的执行历史。
		exec = bpmExecRepository.getFirstByInstNodeStatus(instId, task.getNodeId(), BpmExecPo.EXEC_STATUS_INIT);
		// Without a running (INIT) history at the current node nothing is revoked, and the error
		// is thrown before any record changes.
		if (exec == null) {
			throw new BaseException(StateEnum.ERROR_BPMN_REJECT_TASK.getCode(),
					StateEnum.ERROR_BPMN_REJECT_TASK.getText(), new Object[0]);
		}

		// 2.目标为空的情况时，根据节点信息判断是否需要增加上一个执行节点为目标节点。
		if (StringUtil.isBlank(destinationNode)) {
			// 如果上个节点为跳过节点往上查找下个节点，直到没有为止。
			exec = handleSkipNode(instId, task, exec, BpmExecPo.EXEC_STATUS_INIT);
			// With no destination given, the walk starts at the current node's running history.
			// For a chain A → gateway → skipped B → C, it steps past the gateway and B and stops
			// at A.
			if (BeanUtils.isNotEmpty(exec)) {
				destinationNode = exec.getNodeId();
				destinationToken = currentToken;
			}
		} else {
			// 获取目标节点已完成的执行历史。
			exec = bpmExecRepository.getFirstByInstNodeStatus(instId, destinationNode, BpmExecPo.EXEC_STATUS_COMPLETE);
			// An explicit destination counts only if it has a completed history in this instance;
			// otherwise exec is null and the branch below rejects the revoke.
			if (BeanUtils.isNotEmpty(exec)) {
				destinationNode = exec.getNodeId();
				destinationToken = currentToken;
			}
		}

		// Reached when the current node has no usable earlier node, or the named node never
		// completed. The node definition goes to rejectContinueException before the generic error
		// is thrown.
		if (exec == null) {// 未找到驳回节点
			// 获得元素定义
			IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
			// 未找到驳回节点时，抛出异常。
			BpmRejectUtil.rejectContinueException(node);
			throw new BaseException(StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getCode(),
					StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getText(), new Object[0]);
		}

		// The destination node and token are written back onto the same command that the later
		// flow steps and afterActionHandler read.
		cmd.setDestination(destinationNode);
		cmd.setDestinationToken(destinationToken);
		// 非干预且非会签时从执行历史获取参与者
		if (exec.getInterpose().shortValue() == 0 && exec.getIsMulitiTask().shortValue() == 0) {
			// 获取执行历史所对应的身份。
			List<BpmIdentity> identitys = bpmExecRepository.findBpmIdentityById(exec.getId());
			// 去除重复身份
			Set<BpmIdentity> uniqueSet = new HashSet<BpmIdentity>(identitys);
			// Duplicates are removed through BpmIdentity equals/hashCode, and copying from the
			// HashSet loses the original order.
			identitys = new ArrayList<BpmIdentity>(uniqueSet);
			// 设置跳转目标节点参与者。
			cmd.addBpmIdentity(exec.getNodeId(), identitys);
		}

		// 更新当前节点执行历史的状态为撤回。
		BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, task.getNodeId(), null);

		// This command comes from the context by instance id rather than from the session; its
		// current user and interpose flag are written to the history row.
		TaskFinishCmd finishCmd = (TaskFinishCmd) BpmnContextUtil.getActionCmd(instId);

		// The current node's history is looked up again with no status filter, so this row is the
		// one stamped as revoked.
		bpmExec.setEndTime(new Date());
		bpmExec.setExerId(finishCmd.getCurUser());
		bpmExec.setExecStatus(this.getExecStatus());
		if (finishCmd.isInterpose()) {// 是否是干预操作。
			bpmExec.setInterpose((short) 1);
		} else {
			bpmExec.setInterpose((short) 0);
		}

		// The revoked status is saved before popForRevoke moves the instance.
		bpmExecDomain.update(bpmExec);

		BpmDelegateTask delegateTask = pluginSession.getBpmDelegateTask();
		// The current token and the destination token are the same value here in both destination
		// branches, and handMode picks how popForRevoke completes.
		bpmExecDomain.popForRevoke(delegateTask, instId, task.getNodeId(), currentToken, handMode, destinationNode, destinationToken, cmd.getCurUser());
		// 设置流程变量“驳回目标节点”。
		ContextVariableUtil.INSTANCE.setVariable(delegateTask.getExecutionId(), "targetNodeId_", task.getNodeId());

		// Runs only when the destination's history is a sign task; it rebuilds the previous
		// signers from their approval records.
		if (NodeType.SIGNTASK.getKey().equals(exec.getNodeType())) {
			List<BpmExecPo> execList = bpmExecRepository.findPrevSignExecByCurrentTaskId(task.getId());
			List<TaskUserMessage> taskUserMessages = new ArrayList<TaskUserMessage>();
			List<BpmIdentity> bpmIdentitys = new ArrayList<BpmIdentity>();
			Set<String> userIds = new HashSet<String>();
			for (BpmExecPo bpmExecPo : execList) {
				BpmApprovePo approve = bpmApproveRepository.getByTaskId(bpmExecPo.getTaskId(), null);
				String qualfiedsString = approve.getQualfieds();
				List<Map> qualfiedsList = JacksonUtil.getDTOList(qualfiedsString);
				// Only the first qualified entry of each approval is used as that signer's
				// original assignee.
				Map user = qualfiedsList.get(0);
				String uid = MapUtil.getString(user, "id");
				TaskUserMessage taskUserMessage = new TaskUserMessage(destinationNode, uid, approve.getAuditor(), approve.getOpinion(), approve.getStatus());
				taskUserMessages.add(taskUserMessage);
				// Both assignee ids and auditor ids go into one set, so a single name lookup
				// covers all of them.
				userIds.add(uid);
				userIds.add(approve.getAuditor());
			}
			Map<String, String> nameMap = PartyUtil.findNamesByIds(new ArrayList<String>(userIds));
			for (TaskUserMessage taskUserMessage : taskUserMessages) {
				taskUserMessage.setOriginUserName(nameMap.get(taskUserMessage.getOriginUserId()));
				taskUserMessage.setCompleteUserName(nameMap.get(taskUserMessage.getCompleteUserId()));
				// Each original assignee becomes an "employee" identity with its looked-up name,
				// to be set as a participant of the destination node.
				BpmIdentity bpmIdentity = new DefaultBpmIdentity(taskUserMessage.getOriginUserId(), taskUserMessage.getOriginUserName(), "employee");
				bpmIdentitys.add(bpmIdentity);
			}
			Map<String, List<BpmIdentity>> specUserMap = new HashMap<String, List<BpmIdentity>>();
			specUserMap.put(destinationNode, bpmIdentitys);
			// The same destination-to-users map is stored under both node-user keys.
			cmd.addTransitVars("sec_bpm_node_users_", specUserMap);
			cmd.addTransitVars("bpm_node_users_", specUserMap);
			cmd.addTransitVars(StringUtil.build("signRevokeTaskUser_", destinationNode), taskUserMessages);
			// The signer list is stored as a transit variable and also as a process variable, both
			// under signRevokeTaskUser_ followed by the destination node id.
			ContextVariableUtil.INSTANCE.setVariable(delegateTask.getProcessInstanceId(), StringUtil.build("signRevokeTaskUser_", destinationNode), taskUserMessages);
		}

	}

	/**
	 * 当上一个执行历史为跳过状态，并且上一条评论状态为跳过的时候，再往上查找上一个执行历史。
	 *
	 * @param task
	 *
	 * @param exec
	 * @param status
	 * @return
	 */
	public BpmExecPo handleSkipNode(String instId, IBpmTask task, BpmExecPo exec, Short status) {
		// A null or empty exec is returned unchanged.
		if (BeanUtils.isNotEmpty(exec)) {
			BpmExecPo preExec = getPrevProcExecNotReject(instId, exec.getNodeId(), task.getNodeId(), status);
			if (BeanUtils.isEmpty(preExec))
				return task.getNodeId().equals(exec.getNodeId()) ? null : exec;
			exec = preExec;
			String preTaskId = exec.getTaskId();
			BpmApprovePo approve = bpmApproveRepository.getByTaskId(preTaskId, null);
			// 如果上条评论和上个执行节点都为跳过的时候，再往上查，直到找到上个不为跳过的节点。
			if (NodeStatus.SKIP.getKey().equals(approve.getStatus()) && NodeType.USERTASK.getKey().equals(exec.getNodeType())) {
				exec = handleSkipNode(instId, task, exec, BpmExecPo.EXEC_STATUS_COMPLETE);
			}
		}

		return exec;

	}

	/**
	 * 获取上一个非网关且非当前节点的执行历史。
	 *
	 * @param nodeId
	 * @param currentNodeId
	 * @return
	 */
	private BpmExecPo getPrevProcExecNotReject(String instId, String nodeId, String currentNodeId, Short status) {
		// Gateway histories and histories of the current node are passed over by calling again
		// from that history's node with completed status. The call returns the first history that
		// is not one of these, or null.
		BpmExecPo exec = bpmExecRepository.getPrevProcExec(instId, nodeId, status);
		if (BeanUtils.isNotEmpty(exec) && (NodeType.EXCLUSIVEGATEWAY.getKey().equals(exec.getNodeType())
				|| NodeType.PARALLELGATEWAY.getKey().equals(exec.getNodeType()) || NodeType.INCLUSIVEGATEWAY.getKey().equals(exec.getNodeType())
				|| currentNodeId.equals(exec.getNodeId()))) {
			return getPrevProcExecNotReject(instId, exec.getNodeId(), exec.getNodeId(), BpmExecPo.EXEC_STATUS_COMPLETE);
		}
		return exec;
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// After BpmUtil.trigerFlow, a signer list is present only if pop handled a sign-task
		// destination under this same destination id.
		BpmUtil.trigerFlow(cmd);
		Object obj = cmd.getTransitVars(StringUtil.build("signRevokeTaskUser_", cmd.getDestination()));
		if (BeanUtils.isNotEmpty(obj)) {
			IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
			@SuppressWarnings("unchecked")
			List<TaskUserMessage> taskUserMessages = (List<TaskUserMessage>) obj;
			// Each task now at the destination node of the instance is finished with the signer
			// records and the acting user.
			List<BpmTaskPo> tasks = taskRepository.findByInstAndNode(task.getProcInstId(), cmd.getDestination());
			for (BpmTaskPo bpmTaskPo : tasks) {
				BpmUtil.finishTask(bpmTaskPo, taskUserMessages, curUser);
			}
		}

	}

	@Override
	protected void updateTaskData(TaskActionPluginSession pluginSession, IBpmTask bpmTask) {
		// The task's stored data gets the status "revoked".
		bpmActionService.updateTaskDataOfTaskStatus(bpmTask.getId(), "revoked");
	}

}
