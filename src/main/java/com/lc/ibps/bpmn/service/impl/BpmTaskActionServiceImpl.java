/*
 * Completes workflow tasks, one at a time or in batches, and synchronously or on a background
 * executor. finishTask checks permission, suspension and lock state. It then stores the command in
 * the thread context and publishes a PREV event. Next it runs the action handler plugin chosen by
 * action name, publishes a POST event and records handling statistics. The batch paths split
 * comma-separated task ids and run finishTaskInner for each id, either in a loop or through a
 * MultiTaskExecutor. finishTaskInner fills in per-task form and business data before it delegates
 * to finishTask. The async wrappers restore request attributes and MDC, and on failure they push a
 * socket error message and save an execution error record.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.DoNextEvent;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.exception.LockedTaskException;
import com.lc.ibps.bpmn.api.exception.NoTaskUserException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;
import com.lc.ibps.bpmn.service.runner.TaskRunner;
import com.lc.ibps.bpmn.service.runner.TasksRunner;
import com.lc.ibps.bpmn.utils.BpmExecUtil;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.socket.utils.SocketMessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.javax.el.ELException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 任务处理相关方法。
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmTaskActionServiceImpl implements BpmTaskActionService {
	/**
	 * Used by the executor batch path to log each task's exception with its stack trace.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BpmTaskActionServiceImpl.class);

	/**
	 * Used for lock lookups, for loading task rows in batch mode and for evicting cached tasks
	 * after an executor batch.
	 */
	private BpmTaskRepository bpmTaskRepository;

	private NatTaskService natTaskService;

	private BpmPluginSessionFactory bpmPluginSessionFactory;

	private TaskActionHandlerConfig taskActionHandlerConfig;

	private BpmProcInstService bpmInstService;

	private IPartyUserService partyUserService;

	private BpmCommonStatmentService bpmCommonStatmentService;

	private IBpmDefineReader bpmDefineReader;

	private BpmBoService bpmBoService;

	private BpmFormService bpmFormService;

	/**
	 * Domain object that create and remove use to write or delete task rows.
	 */
	private BpmTask bpmTaskDomain;

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setNatTaskService(NatTaskService natTaskService) {
		this.natTaskService = natTaskService;
	}

	@Autowired
	public void setBpmPluginSessionFactory(BpmPluginSessionFactory bpmPluginSessionFactory) {
		this.bpmPluginSessionFactory = bpmPluginSessionFactory;
	}

	@Autowired
	public void setTaskActionHandlerConfig(TaskActionHandlerConfig taskActionHandlerConfig) {
		this.taskActionHandlerConfig = taskActionHandlerConfig;
	}

	@Autowired
	public void setBpmInstService(BpmProcInstService bpmInstService) {
		this.bpmInstService = bpmInstService;
	}

	@Autowired
	public void setPartyUserService(IPartyUserService partyUserService) {
		this.partyUserService = partyUserService;
	}

	@Autowired
	public void setBpmCommonStatmentService(BpmCommonStatmentService bpmCommonStatmentService) {
		this.bpmCommonStatmentService = bpmCommonStatmentService;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmBoService(BpmBoService bpmBoService) {
		this.bpmBoService = bpmBoService;
	}

	@Autowired
	public void setBpmFormService(BpmFormService bpmFormService) {
		this.bpmFormService = bpmFormService;
	}

	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}

	/**
	 * 完成任务处理
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean finishTask(TaskFinishCmd taskCmd) {
		// The command must be an IbpsTaskFinishCmd, and its "bpmTask_" transit variable must hold
		// the current task, because the node id is read from it immediately.
		IbpsTaskFinishCmd cmd = ((IbpsTaskFinishCmd) taskCmd);
		boolean interpose = false;
		IBpmTask bpmTask = (IBpmTask) cmd.getTransitVars("bpmTask_");

		// The skip flag is stored under a variable key specific to this task's node.
		String nodeSkipKey = StringUtil.build("is_skip_task_", bpmTask.getNodeId());
		// String.valueOf turns a missing value into "null". So only a value whose string form is
		// exactly "true" (a Boolean true or the string "true") marks the task as skipped.
		String isSkipTask = String.valueOf(cmd.getVariable(nodeSkipKey));
		String isRevokeTask = String.valueOf(cmd.getTransitVars("signRevokeTask_"));

		// May be null, which is passed on to the permission check unchanged.
		Boolean ignorePermission = (Boolean) cmd.getVariable("takBpmPermissionIgnore_");

		// 当前任务不是自动跳过且不是会签任务撤回情况允许正常鉴权处理
		if (!"true".equals(isSkipTask) && !"true".equals(isRevokeTask)) {
			// A PermissionException is rethrown as is so callers can tell it apart; any other
			// failure is wrapped in BaseException. When the check is skipped, interpose stays
			// false.
			try {
				// 验证任务执行权限并返回是否为代办人
				interpose = BpmPermissionUtil.validatePermission(cmd.getTaskId(), cmd.getActionName(), cmd.getCurUser(), ignorePermission);
			} catch (PermissionException e) {
				throw e;
			} catch (Exception e) {
				throw new BaseException(e);
			}
		}

		// Everything in this block goes through the cause-unwrapping logic in the catch below.
		try {
			// 判断当前流程实例是否为挂起状态，挂起则不做处理返回提示用户
			boolean isSuspend = bpmInstService.isSuspendByInst(cmd.getInstId());
			// A suspended instance stops processing before any lock check, event or handler runs.
			if (isSuspend) {
				throw new SuspendException("流程实例已挂起，请恢复流程实例再办理任务！");
			}

			// 当前用户若非管理员再判定任务是否被锁定是否可以执行任务操作
			if (!cmd.isSuperUser()) {
				// 判断当前任务是否被锁
				String lockUser = bpmTaskRepository.isLockByUserId(cmd.getTaskId(), cmd.getCurUser());
				// A non-empty result means the task is locked. The returned id is looked up only
				// to put the locker's full name into the message. If that lookup fails, the user
				// service's state and cause are raised instead.
				if (StringUtil.isNotEmpty(lockUser)) {
					APIResult<PartyUserPo> userResult = partyUserService.get(lockUser);
					if (userResult.isSuccess()) {
						// "未知" is used when the lookup succeeds but returns no user.
						String userName = BeanUtils.isEmpty(userResult.getData()) ? "未知" : userResult.getData().getFullname();
						throw new LockedTaskException(StringUtil.build("任务已被【", userName, "】锁定！"));
					} else {
						throw new NotRequiredI18nException(userResult.getState(), userResult.getCause());
					}
				}
			}

			// Set only after every check has passed, so handlers and listeners see whether the
			// current user acts as an agent.
			cmd.setIsInterpose(interpose);
			// 将ActionCmd保存到线程中，供脚本和监听器获取相关参数
			BpmnContextUtil.setActionCmd(cmd);

			// task stays null when the task id is zero or empty, and both events and the plugin
			// session then receive null.
			BpmDelegateTask task = null;
			if (!StringValidator.isZeroEmpty(bpmTask.getTaskId())) {
				task = natTaskService.getByTaskId(bpmTask.getTaskId());
			}

			// The PREV event goes out before the handler runs. If the handler throws, no POST
			// event is published.
			AppUtil.publishEvent(getDoNextEvent(cmd, AopType.PREV, task)); // 发布前置事件

			// 构建任务处理插件会话
			TaskActionPluginSession taskActionPluginSession = bpmPluginSessionFactory.buildTaskActionPluginSession(task, taskCmd);
			// 获取处理器
			ITaskActionHandler handler = taskActionHandlerConfig.getTaskActionHandler(taskCmd.getActionName());
			// 获取注册定义类
			ITaskActionHandlerDefine def = taskActionHandlerConfig.getTaskActionHandlerDef(taskCmd.getActionName());
			// 执行任务
			boolean result = (Boolean) handler.execute(taskActionPluginSession, def);

			AppUtil.publishEvent(getDoNextEvent(cmd, AopType.POST, task)); // 发布后置事件

			// Runs before the result check, so the per-instance context is also cleared when the
			// handler returns false.
			BpmnContextUtil.clearTaskByInstId(taskCmd.getInstId());
			if (!result) {
				throw new BaseException(StateEnum.ERROR_BPMN_MISSION_FAIL.getCode(), StateEnum.ERROR_BPMN_MISSION_FAIL.getText());
			}

			// 统计任务办理次数
			bpmCommonStatmentService.updateTimes(cmd.getApprovalOpinion(), cmd.getCurUser(), cmd.getActionName());

			// 驳回后存在多实例串行情况，则需调整连续两次驳回之间的并行停留任务
			ActionCmd finsActionCmd = BpmnContextUtil.getActionCmd(cmd.getInstId());
			// Read through the command stored for this instance in the context, so a value placed
			// there during handling is seen here.
			Object rejectAfterExecutionId = finsActionCmd.getTransitVars("rejectAfterExecutionId");
			if (rejectAfterExecutionId != null && StringUtil.isNotEmpty(rejectAfterExecutionId.toString())) {
				BpmExecUtil.multipleInstancesRejectAdjust(rejectAfterExecutionId.toString());
			}
		} catch (Exception e) {
			// Unwraps one specific chain. If e's cause is an ActivitiException whose cause is an
			// ELException whose cause is a NoTaskUserException, only that NoTaskUserException is
			// wrapped, so callers see it directly. Every other ActivitiException chain wraps e
			// itself.
			Throwable t = e.getCause();
			if (t instanceof ActivitiException) {
				Throwable tt = t.getCause();
				if (tt instanceof ELException) {
					Throwable ttt = tt.getCause();
					if (ttt instanceof NoTaskUserException) {
						throw new BaseException(ttt);
					}
					throw new BaseException(e);
				}
				throw new BaseException(e);
			}

			// Reached only when the direct cause is not an ActivitiException. Suspension and
			// BaseException errors keep their type, and anything else is wrapped.
			if (e instanceof SuspendException || e instanceof BaseException) {
				throw e;
			}
			throw new BaseException(e);
		}
		// Every normal path returns true; failures surface only as exceptions.
		return true;
	}

	/**
	 * Runs on the "handleBpmTaskExecutor" pool. Request attributes and MDC travel inside the
	 * command and are installed on the worker thread before finishing.
	 */
	@Async("handleBpmTaskExecutor")
	public Future<Boolean> finishTaskAsync(TaskFinishCmd taskCmd) {
		try {
			RequestContextHolder.setRequestAttributes(taskCmd.getServletRequestAttributes());
			LogUtil.setMDC(taskCmd.getMDC());
			finishTask(taskCmd);
		} catch (Exception e) {
			// The current user id is split on commas. For example, "1,2" yields the two receivers
			// "1" and "2".
			String adminIds = ContextUtil.getCurrentUserId();
			List<String> receivers = new ArrayList<>();
			receivers.addAll(Arrays.asList(adminIds.split(",")));

			// The title names the user's full name and the action, and it is reused as the first
			// part of the message body.
			String tilte = "用户【%s】%s流程失败";
			tilte = String.format(tilte, ContextUtil.getCurrentUserFullName(), taskCmd.getActionName());

			StringBuilder contentBuilder = new StringBuilder();
			contentBuilder.append(tilte).append("；");
			contentBuilder.append("用户数据=>").append("CurUser=").append(taskCmd.getCurUser()).append(",").append("CurUserName=").append(taskCmd.getCurUserName()).append("；");
			// Dumps the single-task routing fields so the failed request can be reconstructed from
			// the message alone.
			contentBuilder.append("流程数据=>").append("TaskIds=").append(taskCmd.getTaskId()).append(",").append("JumpType=").append(taskCmd.getJumpType()).append(",").append("NodeUsers=").append(taskCmd.getNodeUsers())
					.append(",").append("TriggerMultiInstance=").append(taskCmd.getTriggerMultiInstance()).append(",").append("TriggerUsers=").append(taskCmd.getTriggerUsers()).append(",").append("BackHandMode=")
					.append(taskCmd.getBackHandMode()).append(",").append("DirectHandlerSign=").append(taskCmd.getDirectHandlerSign()).append(",").append("DataMode=").append(taskCmd.getDataMode()).append(",")
					.append("Destination=").append(taskCmd.getDestination()).append(",").append("ApprovalOpinion=").append(taskCmd.getApprovalOpinion()).append(",").append("BusinessKey=").append(taskCmd.getBusinessKey()).append("；");
			contentBuilder.append("业务数据=>").append(taskCmd.getBusData()).append("；");
			// The full stack trace is embedded in the message text.
			contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
			
			// The sender id comes from admin.id (default "1"), and the popup position comes from
			// socket.message.expand.position (default bottom-right).
			SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), tilte, "error",
					AppUtil.getProperty("socket.message.expand.position", "bottom-right"), 5000L);

			// Persists the failed command as an execution error record under the name
			// "finishTask".
			BpmUtil.saveBpmExecErr("finishTask", null, taskCmd);
		} finally {
			// Resets the request attributes in every case, because pooled worker threads are
			// reused.
			RequestContextHolder.resetRequestAttributes();
		}
		// The future holds true whether or not finishing succeeded; a failure is reported only by
		// the message and the error record.
		return new AsyncResult<Boolean>(true);
	}

	/**
	 * 批量完成任务
	 */
	public void finishTasks(TaskFinishCmd taskCmd) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskCmd;

		String taskIds = cmd.getTaskIds();
		// taskIds is a comma-separated list of task ids.
		String[] taskIdArr = StringUtil.split(taskIds, ",");

		// bpm.task.batch.type selects the mode. "foreach" finishes tasks one by one on this
		// thread, "executor" (the default) runs them concurrently, and any other value does
		// nothing.
		String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String taskId : taskIdArr) {
				// Each task gets its own copy of the command, because finishTaskInner overwrites
				// task id, data and business key. The first failure aborts the remaining tasks.
				IbpsTaskFinishCmd innerCmd = (IbpsTaskFinishCmd) BeanUtils.copy(cmd);
				finishTaskInner(innerCmd, taskId);
			}
		} else if ("executor".equalsIgnoreCase(batchType)) {
			finishTaskInnerByExecutor(cmd, taskIdArr);
		}
	}

	/**
	 * 通过多任务执行器并发完成任务
	 * 
	 * @see com.lc.ibps.bpmn.service.runner.TaskRunner
	 */
	public void finishTaskInnerByExecutor(IbpsTaskFinishCmd cmd, String[] taskIds) {
		// An empty id array returns without creating an executor.
		if (BeanUtils.isEmpty(taskIds)) {
			return;
		}

		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner(",");
		try {
			String name = "finishTasks";
			// The pool is sized from the number of task ids.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(taskIds.length);
			executor = new MultiTaskExecutor(name, executorService);

			// The caller's context is captured here and handed to each runner, because worker
			// threads do not share this thread's context.
			ContextModelVo contextVo = ContextUtil.getContextVo();
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
			// 验证批量会签问题，查找出顺序会签的任务
			BpmUtil.batchSignValid(signTaskSet, taskIds, errorJoiner);

			Map<String, List<String>> parallelOrInclusiveGatewayTaskSet = new LinkedHashMap<>();
			// 验证背靠背并行和并行会合、包容会合、汇聚的验证
			BpmUtil.batchParallelOrInclusiveGatewayValid(parallelOrInclusiveGatewayTaskSet, taskIds, errorJoiner);

			Map<String, List<String>> callActivityTaskSet = new LinkedHashMap<>();
			// 验证并行调用环节的验证
			BpmUtil.batchCallActivityValid(callActivityTaskSet, taskIds, errorJoiner);

			// Tracks whether anything was scheduled, so the executor is started only when there is
			// work.
			boolean hasTask = false;
			for (String taskId : taskIds) {
				if (BpmUtil.isBatchSign(signTaskSet, taskId)) {
					continue;
				}

				if (BpmUtil.isBatchParallelOrInclusiveGateway(parallelOrInclusiveGatewayTaskSet, taskId)) {
					continue;
				}

				if (BpmUtil.isBatchCallActivity(callActivityTaskSet, taskId)) {
					continue;
				}

				hasTask = true;
				// Each independent task is keyed by its own id in the executor's result map.
				executor.addTask(taskId, new TaskRunner(this, contextVo, cmd, taskId));
			}

			// 多任务并发执行可选merge
			String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
			if ("merge".equals(batchSign)) {
				Set<Map.Entry<String, List<String>>> entryEntries = signTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> it = entryEntries.iterator();
				while (it.hasNext()) {
					hasTask = true;
					List<String> values = it.next().getValue();
					executor.addTask(values.toString(), new TasksRunner(this, contextVo, cmd, values));
				}
			}

			if (hasTask) {
				executor.start();
				executor.waitForTasks();

				// Evicts cached rows for every id passed in, including skipped ones, after all
				// runners have finished.
				bpmTaskRepository.evict(taskIds);

				// A null value in the results marks a task that succeeded, and a non-null value is
				// its exception.
				Map<String, Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				results.forEach((k, v) -> {
					if (null != v) {
						logger.error("{}", v.getMessage(), v);
						errorJoiner.add(com.lc.ibps.base.core.util.ExceptionUtil.analysisCause(v));
					}
				});
			}

			// Validation and execution errors are reported together, after every task has run, so
			// some tasks may already be finished when this throws.
			if (errorJoiner.length() > 0) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_TASK_FINISH_TASKS_INNER_BY_EXECUTOR.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	/**
	 * 批量处理时初始化单个任务的数据并完成任务
	 */
	@Override
	public void finishTaskInner(TaskFinishCmd taskCmd, String taskId) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskCmd;
		// Mutates the given command, so callers pass a per-task copy.
		cmd.setTaskId(taskId);
		BpmTaskPo po = bpmTaskRepository.getTaskId(taskId);
		if (BeanUtils.isEmpty(po)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NO_TASK.getCode(), String.format(StateEnum.ERROR_BPMN_NO_TASK.getText(), taskId), taskId);
		}

		// The instance is fetched twice. The one found by BPMN instance id supplies the business
		// key and form options, and the one found by process instance id supplies the business
		// data.
		IBpmProcInst bpmInst = bpmInstService.getProcInstByBpmnInst(po.getBpmnInstId());
		String procInstId = po.getProcInstId();
		IBpmProcInst bpmProcessInstance = bpmInstService.getProcInst(procInstId);
		DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmProcessInstance);
		// busData is null when the instance has no data object.
		String busData = BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null;

		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(po.getProcDefId());
		BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
		// 数据保存方式
		String dataSaveMode = "table";

		IExtForm globalForm = bpmProcExtendDefine.getGlobalForm();

		// Falls back to the global form resolved from the instance id when the definition declares
		// none. If neither exists, batch handling cannot proceed.
		if (null == globalForm) {
			globalForm = BpmUtil.getParentGlobalForm(po.getProcInstId());
		}

		if (null == globalForm) {
			throw new BaseException(StateEnum.ERROR_BPMN_FORM_CONFIGURATION.getCode(), StateEnum.ERROR_BPMN_FORM_CONFIGURATION.getText());
		}

		FormCategory formCategory = globalForm.getType();

		// INNER takes its save mode from the BO definition and loads node form options. URL_LOAD
		// maps to "pair" and FRAME to "pk". NONE is rejected, with the task subject in the
		// message.
		if (FormCategory.INNER.equals(formCategory)) {
			ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
			dataSaveMode = boDef.getSaveType();
			bpmFormService.setFormOptions(cmd, po.getProcDefId(), po.getNodeId(), bpmInst);
		} else if (FormCategory.URL_LOAD.equals(formCategory)) {
			dataSaveMode = "pair";
		} else if (FormCategory.FRAME.equals(formCategory)) {
			dataSaveMode = "pk";
		} else if (FormCategory.NONE.equals(formCategory)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_SUPPORT_BATCH_APPROVAL.getCode(), String.format(StateEnum.ERROR_BPMN_NOT_SUPPORT_BATCH_APPROVAL.getText(), po.getSubject()), po.getSubject());
		}

		cmd.setDataMode(dataSaveMode);
		cmd.setBusData(busData);
		cmd.setBusinessKey(bpmInst.getBizKey());
		cmd.setInstId(po.getProcInstId());

		// Runs the full single-task flow with the per-task data filled in above.
		finishTask(cmd);

		// Clears variables only after a successful finish; a failure leaves them on the command.
		cmd.cleanVariables();
		cmd.cleanTransitVars();
	}

	/**
	 * 异步批量完成任务
	 */
	@Async("handleBpmTaskExecutor")
	public Future<Void> finishTasksAsync(TaskFinishCmd taskCmd) {
		try {
			// 传递请求上下文和MDC
			RequestContextHolder.setRequestAttributes(taskCmd.getServletRequestAttributes());
			LogUtil.setMDC(taskCmd.getMDC());
			finishTasks(taskCmd);
		} catch (Exception e) {
			// 批量处理失败时推送消息通知当前用户
			String adminIds = ContextUtil.getCurrentUserId();
			List<String> receivers = new ArrayList<>();
			receivers.addAll(Arrays.asList(adminIds.split(",")));

			String tilte = "用户【%s】%s流程失败";
			tilte = String.format(tilte, ContextUtil.getCurrentUserFullName(), taskCmd.getActionName());

			StringBuilder contentBuilder = new StringBuilder();
			contentBuilder.append(tilte).append("；");
			contentBuilder.append("用户数据=>").append("CurUser=").append(taskCmd.getCurUser()).append(",").append("CurUserName=").append(taskCmd.getCurUserName()).append("；");
			// Logs only batch-level fields, with all ids shown as the original comma-separated
			// string.
			contentBuilder.append("流程数据=>").append("TaskIds=").append(((IbpsTaskFinishCmd) taskCmd).getTaskIds()).append(",").append("DataMode=").append(taskCmd.getDataMode()).append(",").append("Destination=")
					.append(taskCmd.getDestination()).append(",").append("BusinessKey=").append(taskCmd.getBusinessKey()).append("；");
			contentBuilder.append("业务数据=>").append(taskCmd.getBusData()).append("；");
			contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
			
			SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), tilte, "error",
					AppUtil.getProperty("socket.message.expand.position", "bottom-right"), 5000L);

			BpmUtil.saveBpmExecErr("finishTask", null, taskCmd);
		} finally {
			// 清理当前线程中的资源
			RequestContextHolder.resetRequestAttributes();
		}
		// The future carries no value; failures are reported only through the message and the
		// error record.
		return new AsyncResult<>(null);
	}

	/**
	 * 构建任务处理事件
	 */
	private ApplicationEvent getDoNextEvent(IbpsTaskFinishCmd cmd, AopType aopType, BpmDelegateTask task) {
		// Wraps the command, phase and task so listeners can tell the PREV and POST events apart.
		DoNextModel donextModel = new DoNextModel(cmd, aopType, task);
		return new DoNextEvent(donextModel);
	}

	public void create(BpmDelegateTask delegateTask) {
		// Requires convertTask to return a BpmTaskPo, because the result is cast before it is
		// persisted.
		IBpmTask task = BpmUtil.convertTask(delegateTask);
		bpmTaskDomain.create((BpmTaskPo) task);

	}

	public void remove(String taskId) {
		// Removes task rows by related task id rather than by primary key.
		bpmTaskDomain.delByRelateTaskId(taskId);

	}

	public void delegate(String taskId, String toUser, String notifyType, String opinion, String curUser) throws Exception {

	}

	@SuppressWarnings("rawtypes")
	public void delegateMore(String taskId, List<Map> userIds, String notifyType, String opinion, Map<?, ?> curUser) throws Exception {

	}

}
