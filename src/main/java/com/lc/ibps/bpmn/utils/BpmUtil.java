package com.lc.ibps.bpmn.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;
import com.lc.ibps.bpmn.api.model.vo.TaskUserMessage;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmExecErr;
import com.lc.ibps.bpmn.domain.BpmOperLog;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskPenddingRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;

/**
 * 流程运行的公共工具：任务转换、跳过、触发流程、批量校验、业务关联、日志等。
 */
public class BpmUtil {

	private static final Logger logger = LoggerFactory.getLogger(BpmUtil.class);

	private static final Pattern RULE_PATTERN = Pattern.compile("\\{([^{}]+)\\}");

	private BpmUtil() {
	}

	private static IBpmDefineReader reader() {
		return AppUtil.getBean(IBpmDefineReader.class);
	}

	// ------------------------------------------------------------------ 任务

	/**
	 * 引擎任务转换为流程任务（任务ID即引擎任务ID）
	 */
	public static IBpmTask convertTask(BpmDelegateTask delegateTask) {
		BpmTaskPo task = new BpmTaskPo();
		task.setId(delegateTask.getId());
		task.setTaskId(delegateTask.getId());
		task.setName(delegateTask.getName());
		task.setNodeId(delegateTask.getTaskDefinitionKey());
		task.setExecId(delegateTask.getExecutionId());
		task.setBpmnInstId(delegateTask.getProcessInstanceId());
		task.setBpmnDefId(delegateTask.getBpmnDefId());
		task.setCreateTime(delegateTask.getCreateTime());
		String procDefId = (String) delegateTask.getVariable("processDefId_");
		task.setProcInstId((String) delegateTask.getVariable("instanceId_"));
		task.setProcDefId(procDefId);
		task.setProcDefKey((String) delegateTask.getVariable("flowKey_"));
		task.setSubject((String) delegateTask.getVariable("subject_"));
		task.setStatus("normal");
		task.setSuspendState(0);
		task.setParentId("0");
		if (StringUtil.isNotBlank(procDefId) && reader() != null) {
			try {
				IBpmProcDefine<IBpmProcExtendDefine> def = reader().getBpmProcDefine(procDefId);
				if (def != null) {
					task.setProcDefName(def.getProcDefineName());
				}
			} catch (Exception e) {
				logger.debug("read definition {} failed: {}", procDefId, e.getMessage());
			}
		}
		return task;
	}

	/**
	 * 设置任务的跳过属性：第一个节点跳过、执行人为空跳过、执行人与当前用户相同跳过
	 */
	public static void setTaskSkip(IBpmTask task, String curUser) {
		SkipRes res = task.getSkipResult();
		if (res == null) {
			return;
		}
		IBpmProcDefine<IBpmProcExtendDefine> def = reader().getBpmProcDefine(task.getProcDefId());
		if (def == null || !(def.getBpmProcExtendDefine() instanceof BpmProcExtendDefine)) {
			return;
		}
		BpmProcExtendDefine ext = (BpmProcExtendDefine) def.getBpmProcExtendDefine();
		if (ext.getExtendAttributes() == null) {
			return;
		}
		boolean identityEmpty = task instanceof BpmTaskPo && ((BpmTaskPo) task).isIdentityEmpty();
		// 第一个节点跳过：发起时，开始节点之后的第一个任务
		if (ext.getExtendAttributes().isSkipFirstNode() && isFirstNode(def, task.getNodeId())
				&& isStarting(task.getProcInstId())) {
			res.setSkipTask(true);
			res.setSkipType(SkipRes.SKIP_FIRST);
			return;
		}
		// 执行人为空跳过
		if (identityEmpty && ext.isSkipExecutorEmpty()) {
			res.setSkipTask(true);
			res.setSkipType(SkipRes.SKIP_EMPTY_USER);
			return;
		}
		// 执行人与当前用户相同跳过
		if (ext.getExtendAttributes().isSkipSameUser() && StringUtil.isNotBlank(curUser) && !identityEmpty) {
			List<BpmIdentity> identities = task instanceof BpmTaskPo ? ((BpmTaskPo) task).getIdentityList() : null;
			if (BeanUtils.isNotEmpty(identities)) {
				for (BpmIdentity identity : identities) {
					if (curUser.equals(identity.getId()) && BpmIdentity.TYPE_EMPLOYEE.equals(identity.getType())) {
						res.setSkipTask(true);
						res.setSkipType(SkipRes.SKIP_SAME_USER);
						return;
					}
				}
			}
		}
	}

	/** 当前线程的命令是否为发起命令 */
	private static boolean isStarting(String procInstId) {
		return BpmnContextUtil.getActionCmd(procInstId) instanceof ProcInstCmd;
	}

	private static boolean isFirstNode(IBpmProcDefine<?> def, String nodeId) {
		IBpmNodeDefine start = def.getStartEvent();
		if (start == null || BeanUtils.isEmpty(start.getOutgoingNodeList())) {
			return false;
		}
		for (IBpmNodeDefine node : start.getOutgoingNodeList()) {
			if (node.getNodeId().equals(nodeId)) {
				return true;
			}
		}
		return false;
	}

	private static String skipOpinion(SkipRes res) {
		if (res == null || res.getSkipType() == null) {
			return "";
		}
		if (SkipRes.SKIP_FIRST.equals(res.getSkipType())) {
			return SkipRes.SKIP_FIRST_OPINION;
		}
		if (SkipRes.SKIP_EMPTY_USER.equals(res.getSkipType())) {
			return SkipRes.SKIP_EMPTY_USER_OPINION;
		}
		return SkipRes.SKIP_SAME_USER_OPINION;
	}

	/**
	 * 自动完成（跳过）任务
	 */
	public static void finishTask(IBpmTask task, String curUser) {
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd(task.getId(), "agree");
		cmd.setCurUser(curUser);
		cmd.setApprovalOpinion(skipOpinion(task.getSkipResult()));
		// 跳过任务不做权限校验，不保存业务数据
		cmd.addVariable(StringUtil.build("is_skip_task_", task.getNodeId()), "true");
		cmd.addTransitVars("skipType_", task.getSkipResult().getSkipType());
		prepare(cmd, task);
		AppUtil.getBean(BpmTaskActionService.class).finishTask(cmd);
	}

	/**
	 * 完成命令的实例信息：实例ID、业务主键、任务、实例
	 */
	private static void prepare(IbpsTaskFinishCmd cmd, IBpmTask task) {
		cmd.setInstId(task.getProcInstId());
		cmd.addTransitVars("bpmTask_", task);
		BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).get(task.getProcInstId());
		if (inst != null) {
			cmd.setBusinessKey(inst.getBizKey());
			cmd.addTransitVars("processInstance", inst);
		}
	}

	/**
	 * 撤回到会签节点后：已表决过的（非撤回人）会签任务按原表决结果自动完成
	 */
	public static void finishTask(BpmTaskPo task, List<TaskUserMessage> taskUserMessages, String curUser) {
		if (BeanUtils.isEmpty(taskUserMessages)) {
			return;
		}
		List<BpmTaskAssignPo> assigns = AppUtil.getBean(BpmTaskAssignRepository.class).getByTask(task.getId());
		if (BeanUtils.isEmpty(assigns)) {
			return;
		}
		for (TaskUserMessage message : taskUserMessages) {
			if (StringUtil.isBlank(message.getCompleteUserId()) || message.getCompleteUserId().equals(curUser)) {
				continue;
			}
			boolean assigned = false;
			for (BpmTaskAssignPo assign : assigns) {
				if (assign.getExecutor() != null && assign.getExecutor().equals(message.getOriginUserId())) {
					assigned = true;
					break;
				}
			}
			if (!assigned) {
				continue;
			}
			String actionName = StringUtil.isBlank(message.getStatus()) ? "agree" : message.getStatus();
			IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd(task.getId(), actionName);
			cmd.setCurUser(message.getCompleteUserId());
			cmd.setCurUserName(message.getCompleteUserName());
			cmd.setApprovalOpinion(message.getOpinion());
			// 按原表决结果代为完成，不做权限校验
			cmd.addTransitVars("signRevokeTask_", "true");
			prepare(cmd, task);
			AppUtil.getBean(BpmTaskActionService.class).finishTask(cmd);
			return;
		}
	}

	/**
	 * 执行上下文中实例的跳过任务
	 */
	public static void executeSkipTask(String instId, String curUser) {
		Set<IBpmTask> set = BpmnContextUtil.getByInstId(instId);
		if (BeanUtils.isEmpty(set)) {
			return;
		}
		List<IBpmTask> tasks = new ArrayList<IBpmTask>(set);
		BpmnContextUtil.clearTaskByInstId(instId);
		for (IBpmTask task : tasks) {
			setTaskSkip(task, curUser);
			if (task.getSkipResult() != null && task.getSkipResult().isSkipTask()) {
				finishTask(task, curUser);
			}
		}
	}

	/**
	 * 删除任务的待办优化数据
	 */
	public static void publishTaskPenddingRemoveEventByTaskId(String... taskIds) {
		if (BeanUtils.isEmpty(taskIds)) {
			return;
		}
		BpmTaskPenddingRepository repository = AppUtil.getBean(BpmTaskPenddingRepository.class);
		BpmTaskPendding domain = AppUtil.getBean(BpmTaskPendding.class);
		if (repository == null || domain == null) {
			return;
		}
		for (String taskId : taskIds) {
			List<BpmTaskPenddingPo> list = repository.findByTaskId(taskId);
			if (BeanUtils.isEmpty(list)) {
				continue;
			}
			for (BpmTaskPenddingPo po : list) {
				domain.delete(po.getId());
			}
		}
	}

	// ------------------------------------------------------------------ 触发流程

	/**
	 * 按节点+按钮的触发配置发起新流程，参数由当前业务数据映射
	 */
	public static void trigerFlow(IbpsTaskFinishCmd cmd) {
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		if (task == null) {
			return;
		}
		List<BpmTrigerFlowPo> trigerFlows = AppUtil.getBean(BpmTrigerFlowRepository.class).findByDefIdAndNodeId(task.getProcDefId(), task.getNodeId());
		if (BeanUtils.isEmpty(trigerFlows)) {
			return;
		}
		Map<String, Object> busData = toMap(cmd.getBusData());
		for (BpmTrigerFlowPo trigerFlow : trigerFlows) {
			if (!StringUtil.isNotBlank(trigerFlow.getAction()) || !trigerFlow.getAction().equalsIgnoreCase(cmd.getActionName())) {
				continue;
			}
			// 需要打开发起页面的由前端处理
			if ("Y".equalsIgnoreCase(trigerFlow.getCallStartPage()) || "true".equalsIgnoreCase(trigerFlow.getCallStartPage())) {
				continue;
			}
			List<BpmTrigerParamPo> params = trigerFlow.getBpmTrigerParamPoList();
			if (params == null) {
				BpmTrigerFlowPo full = AppUtil.getBean(BpmTrigerFlowRepository.class).loadCascade(trigerFlow.getId());
				params = full == null ? null : full.getBpmTrigerParamPoList();
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			if (BeanUtils.isNotEmpty(params)) {
				for (BpmTrigerParamPo param : params) {
					Object value = getValue(busData, param.getSrcAttr());
					if (value == null && "N".equalsIgnoreCase(param.getAllowEmpty())) {
						continue;
					}
					data.put(param.getDestAttr(), value);
				}
			}
			IbpsProcInstCmd procInstCmd = new IbpsProcInstCmd(trigerFlow.getTrigerFlowKey());
			procInstCmd.setCurUser(cmd.getCurUser());
			procInstCmd.setCurUserName(cmd.getCurUserName());
			procInstCmd.setBusData(toJson(data));
			procInstCmd.setDataMode(cmd.getDataMode());
			AppUtil.getBean(BpmProcInstService.class).startProcInst(procInstCmd);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object getValue(Map<String, Object> data, String path) {
		if (data == null || StringUtil.isBlank(path)) {
			return null;
		}
		Object cur = data;
		for (String part : path.split("\\.")) {
			if (!(cur instanceof Map)) {
				return null;
			}
			cur = ((Map<String, Object>) cur).get(part);
		}
		return cur;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> toMap(String json) {
		if (StringUtil.isBlank(json)) {
			return new HashMap<String, Object>();
		}
		try {
			return new ObjectMapper().readValue(json, Map.class);
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	private static String toJson(Object obj) {
		try {
			return new ObjectMapper().writeValueAsString(obj);
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ 自动发起

	/**
	 * 按自动发起配置发起流程
	 */
	public static void autoStart(List<BpmAutoStartPo> bpmAutoStarts) {
		BpmProcInstService service = AppUtil.getBean(BpmProcInstService.class);
		for (BpmAutoStartPo autoStart : bpmAutoStarts) {
			IbpsProcInstCmd cmd = new IbpsProcInstCmd();
			cmd.setProcDefId(autoStart.getDefId());
			String startUser = StringUtil.isBlank(autoStart.getStartUser()) ? "1" : autoStart.getStartUser();
			cmd.setCurUser(startUser);
			cmd.setStartUser(startUser);
			cmd.setBusData(autoStart.getData());
			cmd.setTenantId(autoStart.getTenantId());
			service.startProcInst(cmd);
		}
	}

	// ------------------------------------------------------------------ 批量校验

	private static BpmTaskPo getTask(String taskId) {
		return AppUtil.getBean(BpmTaskRepository.class).get(taskId);
	}

	private static void addGroup(Map<String, List<String>> groups, String key, String taskId) {
		List<String> list = groups.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			groups.put(key, list);
		}
		list.add(taskId);
	}

	/** 只保留含多个任务的分组，并在提示模式下记录错误 */
	private static void keepMulti(Map<String, List<String>> set, Map<String, List<String>> groups, StringJoiner errorJoiner, String tip) {
		boolean merge = "merge".equals(AppUtil.getProperty("bpm.task.batch.sign", "tip"));
		for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
			if (entry.getValue().size() < 2) {
				continue;
			}
			set.put(entry.getKey(), entry.getValue());
			if (!merge && errorJoiner != null) {
				errorJoiner.add(StringUtil.build(tip, entry.getValue().toString()));
			}
		}
	}

	/**
	 * 同一实例同一会签节点的多个任务（会签任务不能并发处理）
	 */
	public static void batchSignValid(Map<String, List<String>> signTaskSet, String[] taskIds, StringJoiner errorJoiner) {
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		for (String taskId : taskIds) {
			BpmTaskPo task = getTask(taskId);
			if (task == null) {
				continue;
			}
			IBpmNodeDefine node = reader().getNode(task.getProcDefId(), task.getNodeId());
			if (node == null || !NodeType.SIGNTASK.equals(node.getType())) {
				continue;
			}
			addGroup(groups, StringUtil.build(task.getProcInstId(), ".", task.getNodeId()), taskId);
		}
		keepMulti(signTaskSet, groups, errorJoiner, "会签任务不能批量处理：");
	}

	/**
	 * 同一实例中汇聚到同一并行/包容网关的多个任务
	 */
	public static void batchParallelOrInclusiveGatewayValid(Map<String, List<String>> set, String[] taskIds, StringJoiner errorJoiner) {
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		for (String taskId : taskIds) {
			BpmTaskPo task = getTask(taskId);
			if (task == null) {
				continue;
			}
			IBpmNodeDefine node = reader().getNode(task.getProcDefId(), task.getNodeId());
			if (node == null || BeanUtils.isEmpty(node.getOutgoingNodeList())) {
				continue;
			}
			for (IBpmNodeDefine out : node.getOutgoingNodeList()) {
				if ((NodeType.PARALLELGATEWAY.equals(out.getType()) || NodeType.INCLUSIVEGATEWAY.equals(out.getType()))
						&& BeanUtils.isNotEmpty(out.getIncomeNodeList()) && out.getIncomeNodeList().size() > 1) {
					addGroup(groups, StringUtil.build(task.getProcInstId(), ".", out.getNodeId()), taskId);
				}
			}
		}
		keepMulti(set, groups, errorJoiner, "并行/包容汇聚的任务不能批量处理：");
	}

	/**
	 * 同一父实例同一外部子流程节点下的多个子实例任务
	 */
	public static void batchCallActivityValid(Map<String, List<String>> set, String[] taskIds, StringJoiner errorJoiner) {
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		BpmInstRepository instRepository = AppUtil.getBean(BpmInstRepository.class);
		for (String taskId : taskIds) {
			BpmTaskPo task = getTask(taskId);
			if (task == null) {
				continue;
			}
			BpmInstPo inst = instRepository.get(task.getProcInstId());
			if (inst == null || StringValidator.isZeroEmpty(inst.getParentInstId())) {
				continue;
			}
			addGroup(groups, StringUtil.build(inst.getParentInstId(), ".", inst.getProcDefKey()), taskId);
		}
		keepMulti(set, groups, errorJoiner, "外部子流程的任务不能批量处理：");
	}

	private static boolean inSet(Map<String, List<String>> set, String taskId) {
		if (BeanUtils.isEmpty(set)) {
			return false;
		}
		for (List<String> ids : set.values()) {
			if (ids.contains(taskId)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isBatchSign(Map<String, List<String>> signTaskSet, String taskId) {
		return inSet(signTaskSet, taskId);
	}

	public static boolean isBatchParallelOrInclusiveGateway(Map<String, List<String>> set, String taskId) {
		return inSet(set, taskId);
	}

	public static boolean isBatchCallActivity(Map<String, List<String>> set, String taskId) {
		return inSet(set, taskId);
	}

	// ------------------------------------------------------------------ 网关

	/**
	 * 节点所在的并行/包容分支的分支网关ID，不在分支内返回 null
	 */
	public static String readBetweenParallelOrInclusiveGateway(String procDefId, String nodeId) {
		IBpmNodeDefine node = reader().getNode(procDefId, nodeId);
		if (node == null) {
			return null;
		}
		Set<String> visited = new HashSet<String>();
		LinkedList<Object[]> queue = new LinkedList<Object[]>();
		queue.add(new Object[] { node, 0 });
		visited.add(node.getNodeId());
		while (!queue.isEmpty()) {
			Object[] item = queue.removeFirst();
			IBpmNodeDefine cur = (IBpmNodeDefine) item[0];
			int depth = (Integer) item[1];
			if (BeanUtils.isEmpty(cur.getIncomeNodeList())) {
				continue;
			}
			for (IBpmNodeDefine in : cur.getIncomeNodeList()) {
				if (!visited.add(in.getNodeId())) {
					continue;
				}
				int d = depth;
				boolean gateway = NodeType.PARALLELGATEWAY.equals(in.getType()) || NodeType.INCLUSIVEGATEWAY.equals(in.getType());
				if (gateway && BeanUtils.isNotEmpty(in.getIncomeNodeList()) && in.getIncomeNodeList().size() > 1) {
					d++;
				}
				if (gateway && BeanUtils.isNotEmpty(in.getOutgoingNodeList()) && in.getOutgoingNodeList().size() > 1) {
					if (d == 0) {
						return in.getNodeId();
					}
					d--;
				}
				queue.add(new Object[] { in, d });
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ 其他

	/**
	 * 父流程（逐级向上）的全局表单
	 */
	public static IExtForm getParentGlobalForm(String procInstId) {
		BpmInstRepository instRepository = AppUtil.getBean(BpmInstRepository.class);
		BpmInstHisRepository hisRepository = AppUtil.getBean(BpmInstHisRepository.class);
		IBpmProcInst inst = instRepository.get(procInstId);
		if (inst == null) {
			inst = hisRepository.get(procInstId);
		}
		while (inst != null && !StringValidator.isZeroEmpty(inst.getParentInstId())) {
			String parentId = inst.getParentInstId();
			inst = instRepository.get(parentId);
			if (inst == null) {
				inst = hisRepository.get(parentId);
			}
			if (inst == null) {
				break;
			}
			IBpmProcDefine<IBpmProcExtendDefine> def = reader().getBpmProcDefine(inst.getProcDefId());
			if (def != null && def.getBpmProcExtendDefine() instanceof BpmProcExtendDefine) {
				IExtForm form = ((BpmProcExtendDefine) def.getBpmProcExtendDefine()).getGlobalForm();
				if (form != null) {
					return form;
				}
			}
		}
		return null;
	}

	/**
	 * 构建业务关联（未设置业务主键和表单标识）
	 */
	public static BpmBusRelPo buildBusLink(IBpmProcInst instance, String curUser) {
		BpmBusRelPo po = new BpmBusRelPo();
		po.setProcInstId(instance.getId());
		po.setProcDefId(instance.getProcDefId());
		po.setProcDefKey(instance.getProcDefKey());
		po.setBpmnInstId(instance.getBpmnInstId());
		po.setCreateBy(curUser);
		po.setCreateTime(new java.util.Date());
		return po;
	}

	/**
	 * 解析主题规则：{key} 取变量，变量中没有的取业务数据字段
	 */
	public static String parseRule(String rule, DataObjectModel dataObject, Map<String, Object> vars) {
		if (StringUtil.isBlank(rule)) {
			return rule;
		}
		Matcher matcher = RULE_PATTERN.matcher(rule);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group(1).trim();
			Object value = vars == null ? null : vars.get(key);
			if (value == null && dataObject != null) {
				try {
					value = dataObject.get(key);
				} catch (Exception e) {
					value = null;
				}
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 记录流程操作日志
	 */
	public static void createBpmOperLog(BpmOperLogPo po) {
		if (po == null) {
			return;
		}
		AppUtil.getBean(BpmOperLog.class).create(po);
	}

	/**
	 * 记录执行出错日志（不影响调用方）
	 */
	public static void saveBpmExecErr(String type, ProcInstCmd procInstCmd, TaskFinishCmd taskFinishCmd) {
		try {
			BpmExecErrPo po = new BpmExecErrPo();
			if (procInstCmd != null) {
				po.setProcDefId(procInstCmd.getProcDefId());
				po.setProcInstId(procInstCmd.getInstId());
			}
			if (taskFinishCmd != null) {
				po.setProcInstId(taskFinishCmd.getInstId());
				po.setTaskId(taskFinishCmd.getTaskId());
				Object task = taskFinishCmd.getTransitVars("bpmTask_");
				if (task instanceof IBpmTask) {
					po.setProcDefId(((IBpmTask) task).getProcDefId());
					po.setNodeId(((IBpmTask) task).getNodeId());
				}
			}
			Map<String, Object> msg = new LinkedHashMap<String, Object>();
			msg.put("type", type);
			msg.put("busData", procInstCmd != null ? procInstCmd.getBusData() : taskFinishCmd != null ? taskFinishCmd.getBusData() : null);
			msg.put("curUser", procInstCmd != null ? procInstCmd.getCurUser() : taskFinishCmd != null ? taskFinishCmd.getCurUser() : null);
			po.setErrMsg(toJson(msg));
			AppUtil.getBean(BpmExecErr.class).create(po);
		} catch (Exception e) {
			logger.warn("save exec error log failed: {}", e.getMessage());
		}
	}

	/**
	 * 到期动作的并发控制器
	 */
	public static IHandlerValidator<UniqueHandlerValidation> validationForCount(BpmTaskRepository bpmTaskRepository) {
		return HandlerValidationUtil.createUniqueHandlerValidator2("bpmTaskDueAction", "reminder", null, null);
	}

	/**
	 * 任务的到期动作正在（已经）被执行时抛出异常
	 */
	public static void validation(IHandlerValidator<UniqueHandlerValidation> validator, String bpmTaskId) {
		if (validator == null) {
			return;
		}
		HandlerValidationErrors errors = validator.validate(bpmTaskId);
		if (errors != null && errors.hasError()) {
			throw new IllegalStateException(StringUtil.build("task ", bpmTaskId, " is being handled"));
		}
	}
}
