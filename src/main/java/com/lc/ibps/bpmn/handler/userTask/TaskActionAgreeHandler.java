/*
 * Handles the approve action on a user task in two phases around task completion. Before
 * completion, preActionHandler first fixes the command's destination and then, on sign nodes only,
 * records the current user's vote and merges any submitted node users into a process-instance
 * variable. After completion, afterActionHandler works in one of two ways. If the instance is
 * still running and has child instances, it skips each child and stops. Otherwise it triggers
 * flow, runs the skip on the instance and clears the cached task context. When the instance exists
 * only in history and has a parent, that parent is used in its place.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.DefaultJumpRule;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.node.UserTaskNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.service.JumpRuleCalc;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 同意任务处理器
 *
 */
@Component
public class TaskActionAgreeHandler extends AbstractTaskActionHandler {
	private JumpRuleCalc jumpRuleCalc;
	private IBpmDefineReader bpmDefineReader;
	private BpmExecRepository bpmExecRepository;
	private BpmInstHisRepository bpmInstHisRepository;
	// 会签领域类
	private BpmTaskSign bpmSignDataDomain;
	/**
	 * Used only to reach the Activiti runtime service, so that signVote can read and write the
	 * instance variable bpm_node_users_.
	 */
	private ProcessEngine processEngine;

	public ActionType getActionType() {
		return ActionType.APPROVE;
	}

	@Override
	public boolean isNeedCompleteTask() {
		// Returns true, unlike the circulate, delegate and end-process handlers, which all return
		// false.
		return true;
	}

	@Autowired
	public void setJumpRuleCalc(JumpRuleCalc jumpRuleCalc) {
		this.jumpRuleCalc = jumpRuleCalc;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}

	@Autowired
	public void setBpmSignDataDomain(BpmTaskSign bpmSignDataDomain) {
		this.bpmSignDataDomain = bpmSignDataDomain;
	}

	@Autowired
	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
		// 设置目标跳转节点
		setDestination(pluginSession);
		// 会签协办投票
		signVote(pluginSession);
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// May be replaced below by the parent instance id, so the later skip and context clear can
		// act on the parent rather than this instance.
		String instId = finishCmd.getInstId();
		// 判断当前流程实例是否为子流程
		IBpmProcInst instPo = bpmInstRepository.get(instId);
		// 不存在时，从历史获取
		if (BeanUtils.isEmpty(instPo)) {
			// The instance is no longer running, so it is looked up in history. If it has a parent
			// id, the jump is forced on the parent instance.
			instPo = bpmInstHisRepository.get(instId);
			// 是否为子流程，则执行强制流程跳转
			if (BeanUtils.isNotEmpty(instPo) && StringUtil.isNotEmpty(instPo.getParentInstId())) {
				instId = instPo.getParentInstId();
			}
		} else { // 取消/终止 子流程
			// Runs only for a running instance. Each child instance found is skipped and its
			// cached task is cleared.
			List<BpmInstPo> subInstList = bpmInstRepository.findByParentId(instId, false);
			if (BeanUtils.isNotEmpty(subInstList)) {
				for (BpmInstPo po : subInstList) {
					// 执行任务的流程跳转
					BpmUtil.executeSkipTask(po.getId(), curUser);
					// 清除上下文Task
					BpmnContextUtil.clearTaskByInstId(po.getId());
				}
				// Returning here means trigerFlow and the skip on the current instance run only
				// when there are no child instances.
				return;
			}
		}
		// 触发由于连线跳转，可能产生回退
		BpmUtil.trigerFlow(finishCmd);
		// 执行任务的流程跳转
		BpmUtil.executeSkipTask(instId, curUser);
		// 清除上下文Task
		BpmnContextUtil.clearTaskByInstId(instId);
	}

	private void signVote(TaskActionPluginSession pluginSession) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// 会签完成任务的表决
		IBpmTask bpmTask = (IBpmTask) cmd.getTransitVars("bpmTask_");
		// The task comes from the transit variable bpmTask_, which must already be set on the
		// command; if it is missing, a NullPointerException is thrown here.
		String defId = bpmTask.getProcDefId();
		// 获取任务节点
		IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(defId, bpmTask.getNodeId());
		// 只有会签节点才可以调用会签的功能
		if (bpmNodeDef instanceof SignNodeDefine) {
			// 获取当前执行索引
			Short index = ((Integer) natTaskService.getVariable(bpmTask.getTaskId(), "loopCounter")).shortValue();
			// 获取当前会签的批次
			String batch = String.valueOf((Object) natTaskService.getVariable(bpmTask.getTaskId(), StringUtil.build(new Object[]{"signBatch_", bpmTask.getNodeId()})));
			// The vote index comes from the task variable loopCounter, and the batch comes from
			// the variable named signBatch_ plus the node id. If the batch variable is absent,
			// String.valueOf turns null into the text "null", which is stored as the batch.
			BpmTaskSignPo po = new BpmTaskSignPo();
			po.setInstId(bpmTask.getProcInstId());
			po.setNodeId(bpmTask.getNodeId());
			po.setTaskId(bpmTask.getTaskId());
			// The action name on the command is stored as the vote result.
			po.setVoteResult(cmd.getActionName());
			po.setIndex(index.shortValue());
			po.setBatch(batch);
			bpmSignDataDomain.vote(po, cmd.getCurUser());

			// 传递节点执行人到流程实例变量
			if (BeanUtils.isNotEmpty(cmd.getNodeUsers())) {
				RuntimeService service = processEngine.getRuntimeService();
				Map<String, List<BpmIdentity>> nodeUsers = null;
				Object object = service.getVariable(bpmTask.getBpmnInstId(), "bpm_node_users_");
				// If the instance has no bpm_node_users_ yet, a new map is started. Otherwise the
				// stored map is merged into and written back whole.
				if (BeanUtils.isEmpty(object)) {
					nodeUsers = new HashMap<String, List<BpmIdentity>>();
				} else {
					nodeUsers = (Map<String, List<BpmIdentity>>) object;
				}
				// 合并转换节点执行者
				this.merge(nodeUsers, cmd.getNodeUsers());
				service.setVariable(bpmTask.getBpmnInstId(), "bpm_node_users_", nodeUsers);
			}
		}
	}

	/**
	 * 合并转换节点执行者
	 */
	private void merge(Map<String, List<BpmIdentity>> nodeUsers, String nodeUserStr) {
		// Parses the node-user string into lists keyed by node id, then merges each list into
		// nodeUsers. A non-empty existing list is appended to, and anything else is replaced. For
		// example, {n1:[a]} merged with {n1:[b], n2:[c]} gives {n1:[a,b], n2:[c]}. No duplicate
		// check is made, so an identity sent twice appears twice.
		Map<String, List<BpmIdentity>> map = BpmIdentityUtil.getBpmIdentity(nodeUserStr);
		for (Map.Entry<String, List<BpmIdentity>> entry : map.entrySet()) {
			if (BeanUtils.isNotEmpty(nodeUsers.get(entry.getKey()))) {
				List<BpmIdentity> list = nodeUsers.get(entry.getKey());
				list.addAll(entry.getValue());
				nodeUsers.put(entry.getKey(), list);
			} else {
				nodeUsers.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private void setDestination(TaskActionPluginSession pluginSession) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// A destination already set on the command takes precedence, so neither the execution
		// records nor the jump rules are consulted.
		if (StringUtil.isNotBlank(cmd.getDestination())) {
			return;
		}
		String instId = cmd.getInstId();
		IBpmTask bpmTask = (IBpmTask) cmd.getTransitVars("bpmTask_");
		String nodeId = bpmTask.getNodeId();
		String targetNode = "";
		String targetExecer = "";

		// 执行信息
		BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, BpmExecPo.EXEC_STATUS_INIT);
		if (bpmExec == null) {
			bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId, nodeId, null);
		}

		if (bpmExec != null) {
			targetExecer = bpmExec.getExerId();
			targetNode = bpmExec.getTargetNode();
			if (StringUtil.isNotBlank(targetNode)) {
				// 查询该任务是否提交到了被撤回的任务节点。
				BpmExecPo targetExec = bpmExecRepository.getFirstByInstNodeStatus(instId, targetNode, BpmExecPo.EXEC_STATUS_CANCEL);

				if (targetExec != null) {
					BpmIdentity bpmIdentity = new DefaultBpmIdentity(targetExecer, null, "employee");
					cmd.addBpmIdentity(targetNode, bpmIdentity);
				}

				// 传递目标跳转节点到任务处理命令
				cmd.setDestination(targetNode);
				// Returning here keeps the jump rules from overriding the target node taken from
				// the execution record.
				return;
			}
		}

		// 调用目标规则设定目标节点
		String defId = bpmTask.getProcDefId();
		// The cast assumes the node is a user-task node; any other node type raises a
		// ClassCastException.
		UserTaskNodeDefine bpmNodeDef = (UserTaskNodeDefine) bpmDefineReader.getNode(defId, nodeId);
		List<DefaultJumpRule> ruleList = bpmNodeDef.getJumpRuleList();
		if (BeanUtils.isNotEmpty(ruleList)) {
			// The variables are layered in order: task variables first, then command variables,
			// then taskCmd, then the business-object fields and boMap itself. On a key clash, the
			// later value wins.
			Map<String, Object> vars = natTaskService.getVariables(bpmTask.getTaskId());
			vars.putAll(cmd.getVariables());
			// 在执行分支规则表达式得到目标节点之前，把BPM主表数据、TaskCmd实例作为变量传入，便于分支规则中使用
			if (cmd instanceof TaskFinishCmd) {
				TaskFinishCmd taskCmd = (TaskFinishCmd) cmd;
				vars.put("taskCmd", taskCmd);
			}
			Map<String, Object> boMap = cmd.getBoInstMap();
			if (BeanUtils.isNotEmpty(boMap)) {
				vars.putAll(boMap);
				vars.put("boMap", boMap);
			}
			targetNode = jumpRuleCalc.eval(ruleList, vars);
			// 传递目标跳转节点到任务处理命令
			if (StringUtil.isNotBlank(targetNode)) {
				cmd.setDestination(targetNode);
			}
		}
	}
}
