/*
 * Runs the task-reminder job: for each tenant, or once when multi-tenancy is off, it finds tasks
 * with reminder settings and sends reminder messages to each task's handlers when their time
 * comes. Once a task is due, it runs the configured due action: finishing the task, ending or
 * suspending the instance, or running a script. execute starts one ReminderRunner per tenant on a
 * MultiTaskExecutor, waits for all of them, and joins every tenant's exception into one message
 * logged against the quartz job named in the current request headers. internalExecute handles each
 * task in order: condition and start-time check, per-user reminders, then the due check and
 * action. REMIND and COMPLETE records written through bpmTaskReminderRecDomain are what later runs
 * read to count sends and to skip tasks already handled.
 */
package com.lc.ibps.bpmn.job;

import com.google.common.collect.Sets;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.XssUtil;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.job.runner.ReminderRunner;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.bpmn.utils.QuarzLogUtil;
import com.lc.ibps.cloud.mq.core.constants.MessageType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class ReminderDomain extends AbsDomain {
	private static final Logger logger = LoggerFactory.getLogger(ReminderDomain.class);

	/**
	 * 执行
	 */
	public void execute() throws Exception {
		// With tenancy on, the list from TenantQueryUtil gets one more map with id "-999", so that
		// id gets its own task too; every map must carry an "id" key, because its toString is read
		// without a null check.
		if (TenantUtil.isTenantEnabled()) {
			// 查询出所有的租户
			List<Map> tenants = TenantQueryUtil.findAllPassed4Bpm();
			Map<String, String> mainTenant = new HashMap<>();
			mainTenant.put("id", "-999");
			tenants.add(mainTenant);
			if (BeanUtils.isNotEmpty(tenants)) {
				// The tenant count, including the added entry, is passed in to size the executor
				// pool.
				ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(tenants.size());
				MultiTaskExecutor executor = null;
				StringJoiner errorJoiner = new StringJoiner(",");
				String name = "reminderJobs";
				executor = new MultiTaskExecutor(name, executorService);
				// The caller's access token is read once here and handed to every runner.
				String token = ContextUtil.getCurrentAccessToken();
				boolean hasTask = false;
				for (Map tenant : tenants) {
					String tenantId = tenant.get("id").toString();
					hasTask = true;
					addTask(executor, token, tenantId);
				}
				if (hasTask) {
					// Tenant failures come back as executor results and are joined into
					// errorJoiner rather than rethrown, so one failing tenant does not stop the
					// others from being reported.
					executeAndReadErrorMessage(executor, errorJoiner);
				}
				// An error log row is written only when at least one tenant task produced an
				// exception.
				if (errorJoiner.length() > 0) {
					saveQuartzErr(errorJoiner);
				}
			} else {
				internalExecute();
			}
		} else {
			// 不启用多租户时
			internalExecute();
		}
	}

	/**
	 * Saves the joined errors as a quartz error log, taking the job, trigger and group names from
	 * the quartz_job, quartz_trigger and quartz_group request headers. Start and end time are both
	 * the current time, and the elapsed value and last argument are 0. When no request is bound to
	 * the current thread, nothing is saved.
	 */
	private void saveQuartzErr(StringJoiner errorJoiner) throws UnsupportedEncodingException {

		// RequestContextHolder returns null when the current thread has no request bound to it,
		// which is the early-return case below.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (Objects.isNull(attributes)) {
			return;
		}

		HttpServletRequest httpRequest = attributes.getRequest();
		if (Objects.nonNull(httpRequest)) {
			try {
				httpRequest.setCharacterEncoding("UTF-8");
			} catch (UnsupportedEncodingException ignore) {
				throw ignore;
			}
			String group = httpRequest.getHeader("quartz_group");
			String job = httpRequest.getHeader("quartz_job");
			String trigger = httpRequest.getHeader("quartz_trigger");
			QuarzLogUtil.saveQuartzErr(job, trigger, group, new Date(), new Date(), 0L, errorJoiner.toString(), 0);
		}
	}

	/**
	 * Starts every queued task, waits for all of them, then reads the map of task key to
	 * exception, where a null value means that task succeeded. Each failure is logged with its
	 * stack trace, and the text from ExceptionUtil.analysisCause is added to errorJoiner,
	 * comma-separated.
	 */
	private void executeAndReadErrorMessage(MultiTaskExecutor executor, StringJoiner errorJoiner) {
		executor.start();
		executor.waitForTasks();
		// 获取返回当中的错误异常信息
		Map<String, Exception> results = executor.getResults();
		if (logger.isDebugEnabled()) {
			logger.debug("executor results => {}", results);
		}
		results.forEach((k, v) -> {
			if (null != v) {
				logger.error("{}", v.getMessage(), v);
				errorJoiner.add(ExceptionUtil.analysisCause(v));
			}
		});
	}

	/**
	 * Each runner is registered under its tenant id as the task key.
	 */
	private void addTask(MultiTaskExecutor executor, String token, String tenantId) {
		executor.addTask(tenantId, new ReminderRunner(this, token, tenantId));
	}

	/**
	 * Per-tenant body, also called directly when tenancy is off. Expired reminder records are
	 * deleted first; an empty result from findReminderTask then ends the run. For each task, the
	 * instance variables are read once and shared by all reminder settings of its definition and
	 * node. An exception from sending or from a due action is wrapped in BaseException and ends
	 * the pass, so the remaining tasks wait for the next run.
	 */
	public void internalExecute() throws MessagingException, Exception {
		// 删除过期的催办记录
		bpmTaskReminderRecDomain.delExpired();

		// 查询指定的任务
		List<BpmTaskPo> bpmTasks = bpmTaskRepository.findReminderTask();

		if (BeanUtils.isEmpty(bpmTasks)) {
			if (logger.isDebugEnabled()) {
				logger.debug("=======================没有待催办的任务===============================");
			}
			return;
		}

		// 已经执行过结束动作的实例Id集合如果有则不再执行结束动作
		Set<String> instDoEndSet = Sets.newConcurrentHashSet();
		// 已经执行过挂起动作的实例Id集合如果有则不再执行挂起动作
		Set<String> instDoSuspendSet = Sets.newConcurrentHashSet();
		// 遍历执行
		for (BpmTaskPo task : bpmTasks) {
			// 本次已结束的实例，其余任务已不在
			if (instDoEndSet.contains(task.getProcInstId())) {
				// Skipping here also avoids loading reminders for, and acting on, tasks of an
				// instance already ended in this pass.
				continue;
			}
			// 查询某个流程下的节点所有的催办信息
			List<BpmTaskReminderPo> taskReminders = bpmTaskReminderRepository.findByDefIdAndNodeId(task.getProcDefId(), task.getNodeId());
			// A node without any reminder settings gets neither reminders nor a due action.
			if (BeanUtils.isEmpty(taskReminders)) {
				continue;
			}
			// 流程名称、节点ID、节点名称
			if (logger.isDebugEnabled()) {
				logger.debug("=======================任务催办：流程名【{}】/节点ID【{}】/节点名【{}】=======================", task.getProcDefName(), task.getNodeId(), task.getName());
			}

			// 流程实例变量
			Map<String, Object> vars = getVariables(task.getBpmnInstId());
			for (BpmTaskReminderPo taskReminder : taskReminders) {
				// 执行条件
				Pair<Boolean, Date> pair = continuable(taskReminder, task, vars);
				boolean continuable = pair.getFirst();
				if (continuable) {
					continue;
				}
				// 开始计算的时间
				Date taskStartTime = pair.getSecond();
				// 处理节点相关的执行人
				Set<String> userIdSet = bpmTaskReminderRepository.findUserSetByTask(task);

				// 处理催办
				if (taskReminder.getSendTimes().shortValue() > 0) {
					// A sendTimes of zero disables messages only; the due check below still runs
					// for the setting.
					handReminder(task, taskReminder, userIdSet, taskStartTime, vars);
				}

				// 处理任务，需要控制任务并发处理
				boolean handlable = handlable(task, taskReminder, userIdSet, taskStartTime);
				// The due action runs at most once per task: handlable returns false once a
				// COMPLETE record exists, and handlerDueTask writes that record after the action
				// succeeds.
				if (handlable) {
					handlerDueTask(task, taskReminder, userIdSet, taskStartTime, instDoEndSet, instDoSuspendSet);
				}
			}
		}
		// 清理节省空间
		instDoEndSet.clear();
	}

	/**
	 * 是否满足执行条件：
	 * 	    条件为表达式，结果为布尔类型;
	 *      变量获取流程实例表达式,设置的变量是当前实例下的变量;
	 *     例如：${XX==NO}   ;  ${人(人力资源部)!=领导名称(领导)}   ; ${branch!=某分公司}
	 *
	 * @param taskReminder
	 * @param task
	 * @param vars
	 * @return
	 */
	private Pair<Boolean, Date> continuable(BpmTaskReminderPo taskReminder, BpmTaskPo task, Map<String, Object> vars) {
		// The setting's condition is evaluated by executeCronExpression against the instance
		// variables; a false result gives Pair(true, null), so the caller skips it.
		boolean conExpResult = executeCronExpression(taskReminder.getCronExpression(), vars);
		if (!conExpResult) {
			if (logger.isDebugEnabled()) {
				logger.debug("=======================没有达到执行条件===============================");
			}
			return Pair.of(true, null);
		}

		// 查询相对节点的事件的开始时间
		Date taskStartTime = bpmTaskReminderRepository.getRelStartTime(task.getProcInstId(), taskReminder.getRelNodeId(), taskReminder.getRelNodeEvent());
		// The start time is when event relNodeEvent happened at node relNodeId of this instance;
		// without it there is nothing to count periods from.
		if (taskStartTime == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("=======================未获取到相对节点的创建或者完成时间==================");
			}
			return Pair.of(true, null);
		}
		return Pair.of(false, taskStartTime);
	}

	/**
	 * 是否需要执行到期动作：未执行过到期动作且已到期
	 *
	 * @param task
	 * @param taskReminder
	 * @param userIdSet
	 * @param taskStartTime
	 * @return
	 */
	private boolean handlable(BpmTaskPo task, BpmTaskReminderPo taskReminder, Set<String> userIdSet, Date taskStartTime) {
		// Any COMPLETE record for the task means the due action already ran. Otherwise dueTime is
		// measured from taskStartTime, in calendar time for "caltime" and in working time for any
		// other type. Working time uses the handlers' calendars when userIdSet has entries, and
		// the default calendar when it is empty.
		String bpmTaskId = task.getId();
		int reminderTimes = bpmTaskReminderRecRepository.getAmountByTaskId(bpmTaskId, COMPLETE);
		if (reminderTimes > 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("=======================已经执行过到期动作===============================");
			}
			return false;
		}

		// The literal is on the left, so a null relTimeType does not throw and simply takes the
		// working-time branch.
		if (("caltime").equals(taskReminder.getRelTimeType())) {
			// 周期类型为日历天
			boolean isDue = isDueForCalTime(taskReminder.getDueTime(), taskStartTime.getTime());
			if (!isDue) {
				return false;
			}
		} else {
			if (userIdSet.size() > 0) {
				// 周期为工作时间,取自特定的用户
				boolean isDue = isDueForWorkTimeUserId(taskReminder.getDueTime(), taskStartTime, userIdSet);
				if (!isDue) {
					return false;
				}
			} else {
				// 周期为工作时间,取自默认的日历
				boolean isDue = isDueForWorkTimeDefault(taskReminder.getDueTime(), taskStartTime);
				if (!isDue) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 处理催办
	 *
	 * @param task
	 * @param taskReminder
	 * @param userIdSet
	 * @param taskStartTime
	 * @param vars 流程实例变量
	 * @throws MessagingException
	 */
	private void handReminder(BpmTaskPo task, BpmTaskReminderPo taskReminder, Set<String> userIdSet, Date taskStartTime, Map<String, Object> vars) throws MessagingException {
		// For each handler, the next reminder's offset is startTime + interval * N, where N is the
		// number of reminders that user has already received for this task. Example: startTime 30,
		// interval 60 and two sent give relBeginTime 30 + 60 * 2 = 150. A user is skipped once
		// sendTimes is reached, while that offset is not reached, when isRightTime fails, or after
		// dueTime.
		int needRemindTimes = taskReminder.getSendTimes().shortValue();
		int reminderStart = taskReminder.getStartTime();
		int interval = taskReminder.getInterval();
		String bpmTaskId = task.getId();
		String procDefId = task.getProcDefId();
		String procInstanceId = task.getProcInstId();

		for (String userId : userIdSet) {
			// 该用户已催办的次数
			int reminderTimes = bpmTaskReminderRecRepository.getAmountByUserTaskId(bpmTaskId, userId, REMIND.shortValue());
			// Counts are kept per task and user, so each handler has their own sendTimes budget.
			if (reminderTimes >= needRemindTimes) {
				if (logger.isDebugEnabled()) {
					logger.debug("=======================已达到指定的催办次数=======================");
				}
				continue;
			}

			// 计算催办开始时间，催办开始时间=催办启动时间+间隔时间*已催办次数
			int relBeginTime = reminderStart + interval * reminderTimes;

			// 判断是否到达催办时间:已经到了开始时间(到期时间)
			boolean isNotBeginTime = isNotBeginTime(relBeginTime, taskStartTime, taskReminder.getRelTimeType(), userId);
			if (isNotBeginTime) {
				// 开始时间未过时
				if (logger.isDebugEnabled()) {
					logger.debug("=======================催办时间未到===============================");
				}
				continue;
			}

			// 判断是否到达催办时间间隔:是否催办间隔时间未到(已经到了某一次催办时间了)
			boolean isRightTime = isRightTime(bpmTaskId, relBeginTime, taskStartTime, interval, taskReminder.getRelTimeType(), userId);
			if (!isRightTime) {
				if (logger.isDebugEnabled()) {
					logger.debug("=======================催办间隔时间未达到===============================");
				}
				continue;
			}

			// 判断当前时间是否已经开始节点时间间隔大于某个时间（已经到了完成时间了）
			int relCompleteTime = taskReminder.getDueTime(); // 完成时间
			// Reminders stop once dueTime from taskStartTime has passed; whether the due action
			// runs is decided separately by handlable.
			boolean isCompleteDate = isCompleteDate(relCompleteTime, taskStartTime, taskReminder.getRelTimeType(), userId);
			if (isCompleteDate) {
				if (logger.isDebugEnabled()) {
					logger.debug("=======================催办时间已过期=============================");
				}
				continue;
			}

			IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
			try {
				// The key is task id plus "." plus user id, checked under "reminder"; a validation
				// error means this user is treated as already handled and no message goes out.
				// processAfterInvoke in finally runs even on that skip or on failure.
				String handlerKey = StringUtil.build(task.getId(), ".", userId);
				uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator2(handlerKey, "reminder", null, null);

				HandlerValidationErrors errors = uniqueHandlerValidator.validate(handlerKey);
				// 已经执行过
				if (null != errors && errors.hasError()) {
					continue;
				}

				sendMsg(task, taskReminder, userId);

				// 记录执行的记录
				BpmTaskReminderRecPo rec = new BpmTaskReminderRecPo(UniqueIdUtil.getId(), procDefId, bpmTaskId, new Date(), userId, procInstanceId, REMIND);
				bpmTaskReminderRecDomain.create(rec);
			} catch (Exception e) {
				// Any failure, including from sendMsg, becomes a BaseException that propagates out
				// of internalExecute.
				throw new BaseException(e);
			} finally {
				HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
			}
		}

	}

	/**
	 * 以上一次催办时间（没有则为催办开始时间）加间隔时间计算下次催办时间，判断其是否晚于任务开始时间
	 *
	 * @param bpmTaskId  任务id
	 * @param relBeginTime 开始时间
	 * @param taskStartTime 任务创建时间
	 * @param interval 间隔时间
	 * @param relTimeType 日历天/工作时间
	 * @param userId
	 * @return
	 */
	private boolean isRightTime(String bpmTaskId, int relBeginTime, Date taskStartTime, int interval, String relTimeType,String userId) {
		// The base time is the date from parseBeginDate for relBeginTime, replaced by the user's
		// last reminder time when a record exists. TimeUtil.getNextTime adds interval to that
		// base, and the result must be strictly later than taskStartTime.
		Date timeDiff = null;
		Date lastDate = parseBeginDate(relBeginTime, taskStartTime, relTimeType);
		// 是否有上一次的催办记录
		BpmTaskReminderRecPo bpmTaskReminder =bpmTaskReminderRecRepository.getLastReminderRec(bpmTaskId, userId);
		if (BeanUtils.isNotEmpty(bpmTaskReminder)) {
			lastDate = bpmTaskReminder.getRemindTime();
		}

		// 计算出下次催办时间
		timeDiff = new Date(TimeUtil.getNextTime(12, interval, lastDate.getTime()));
		return timeDiff.compareTo(taskStartTime) > 0;
	}

	/**
	 * 发送消息
	 *
	 * @param task
	 * @param taskReminder
	 * @param userId
	 * @throws MessagingException
	 */
	private void sendMsg(BpmTaskPo task, BpmTaskReminderPo taskReminder, String userId) throws MessagingException {
		// msgTypeHtml and msgTypePt are joined with a comma and the whole string is split again,
		// so either field may list several channel codes. Duplicate codes collapse in the set.
		// DingTalk, WeChat and SMS get plainText, while inner messages and mail get html with its
		// XSS escaping reverted. Each matching channel sends separately to this single user.
		String subject = "催办信息";
		String senderId = "-1";
		String msgTypeHtml = taskReminder.getMsgTypeHtml();
		String msgTypePt = taskReminder.getMsgTypePt();
		List<String> receivers = new ArrayList<String>();
		receivers.add(userId);
		String typesString = StringUtil.build(StringUtil.isEmpty(msgTypeHtml) ? "" : msgTypeHtml, ",", StringUtil.isEmpty(msgTypePt) ? "" : msgTypePt);
		String[] types = typesString.split(",");
		Set<String> typeSet = Arrays.stream(types).collect(Collectors.toSet());

		if (typeSet.contains(MessageType.DINGTALK.value())) {
			String content = replaceContent(task, taskReminder.getPlainText());
			send2DingTalk(subject, content, senderId, receivers, MessageType.DINGTALK.value(), task);
		}
		if (typeSet.contains(MessageType.WECHAT.value())) {
			String content = replaceContent(task, taskReminder.getPlainText());
			send2Wechat(subject, content, senderId, receivers, MessageType.WECHAT.value(), task);
		}
		if (typeSet.contains(MessageType.SMS.value())) {
			String content = replaceContent(task, taskReminder.getPlainText());
			send2SMS(subject, content, senderId, receivers, MessageType.SMS.value(), task);
		}
		if (typeSet.contains(MessageType.INNER.value())) {
			String content = replaceContent(task, taskReminder.getHtml());
			if (StringUtil.isNotBlank(content)) {
				content = XssUtil.disescapeXSS(content);
			}
			send2JMS(subject, content, senderId, receivers, MessageType.INNER.value(), task);
		}
		if (typeSet.contains(MessageType.MAIL.value())) {
			String content = replaceContent(task, taskReminder.getHtml());
			if (StringUtil.isNotBlank(content)) {
				content = XssUtil.disescapeXSS(content);
			}
			send2Mail(subject, content, senderId, receivers, MessageType.MAIL.value(), task);
		}
	}

	/**
	 * 已经到了完成时间，执行动作
	 *
	 * @param task
	 * @param taskReminder
	 * @param userIdSet 执行人
	 * @param taskStartTime
	 * @param instDoEndSet
	 * @param instDoSuspendSet
	 * @throws Exception
	 */
	private void handlerDueTask(BpmTaskPo task, BpmTaskReminderPo taskReminder, Set<String> userIdSet, Date taskStartTime, Set<String> instDoEndSet, Set<String> instDoSuspendSet)
			throws Exception {
		// Runs inside a unique validator from BpmUtil.validationForCount that is checked against
		// the task id. After the action succeeds, a COMPLETE record with no user is saved. Any
		// exception is wrapped in BaseException, and processAfterInvoke always runs in finally.
		IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
		try {
			uniqueHandlerValidator = BpmUtil.validationForCount(bpmTaskRepository);

			String bpmTaskId = task.getId();
			BpmUtil.validation(uniqueHandlerValidator, bpmTaskId);

			handlerAction(taskReminder, task, instDoEndSet, instDoSuspendSet);

			String procDefId = task.getProcDefId();
			String procInstanceId = task.getProcInstId();
			// 被催办的人这里不需要设置。
			BpmTaskReminderRecPo rec = new BpmTaskReminderRecPo(UniqueIdUtil.getId(), procDefId, bpmTaskId, new Date(), null, procInstanceId, COMPLETE);
			bpmTaskReminderRecDomain.create(rec);
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
		}
	}

	/**
	 * 处理动作
	 *
	 * @param taskReminder
	 * @param task
	 * @param instDoEndSet
	 * @param instDoSuspendSet
	 * @throws Exception
	 */
	private void handlerAction(BpmTaskReminderPo taskReminder, BpmTaskPo task, Set<String> instDoEndSet, Set<String> instDoSuspendSet) throws Exception {
		// Dispatches on dueAction. The approval-type values all finish the task through
		// bpmTaskActionService, with the command built by getCmd. "end-process" and "suspend" act
		// on the whole instance once per pass, using the shared sets. "call-method" runs
		// callScript in the Groovy engine, while "no-action" and any unmatched value change
		// nothing. The acting branches clear BpmnContextUtil in finally.
		String dueAction = taskReminder.getDueAction();
		// 空动作
		if ("no-action".equals(dueAction)) {
			if (logger.isDebugEnabled()) {
				logger.debug("无动作");
			}
		}

		else if ("auto-next".equals(dueAction) || "oppose".equals(dueAction) || "reject".equals(dueAction) || "reject-to-start".equals(dueAction) || "reject-to-previous".equals(dueAction)
				|| "abandon".equals(dueAction) || "free-jump".equals(dueAction)) {

			if (logger.isDebugEnabled()) {
				logger.debug(StringUtil.build("自动审批下一个任务，到期动作是：", getTaskActionLabel(dueAction)));
			}

			try {
				// The task is loaded again by id, and if it is no longer stored it is left alone
				// instead of being finished.
				BpmTaskPo bpmTaskPo = bpmTaskRepository.get(task.getId());
				if (BeanUtils.isEmpty(bpmTaskPo)) {
					return;
				}
				IbpsTaskFinishCmd taskFinishCmd = getCmd(task, taskReminder);
				bpmTaskActionService.finishTask(taskFinishCmd);
			} catch (Exception e) {
				throw e;
			} finally {
				BpmnContextUtil.cleanAll();
			}

			return;
		}

		else if ("end-process".equals(dueAction)) {
			// The instance was already ended in this pass, possibly while handling another of its
			// tasks.
			if (instDoEndSet.contains(task.getProcInstId())) {
				return;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("结束任务");
			}

			try {
				IBpmProcInst bpmProcInst = bpmInstService.getProcInst(task.getProcInstId());
				if (BeanUtils.isEmpty(bpmProcInst)) {
					// A missing instance is still added to the set, so internalExecute skips its
					// remaining tasks.
					instDoEndSet.add(task.getProcInstId());
					return;
				}
				endFlowByTask(task);
				instDoEndSet.add(task.getProcInstId());
			} catch (Exception e) {
				throw e;
			} finally {
				BpmnContextUtil.cleanAll();
			}

			return;
		}

		else if ("suspend".equals(dueAction)) {
			if (instDoSuspendSet.contains(task.getProcInstId())) {
				return;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("挂起任务");
			}

			try {
				IBpmProcInst bpmProcInst = bpmInstService.getProcInst(task.getProcInstId());
				// A missing or already suspended instance is only added to the set, and no suspend
				// call is made.
				if (BeanUtils.isEmpty(bpmProcInst) || ProcInstStatus.STATUS_SUSPEND.getKey().equals(bpmProcInst.getStatus())) {
					instDoSuspendSet.add(task.getProcInstId());
					return;
				}

				// Suspension is requested with the task's taskId rather than the instance id.
				bpmInstService.batchSuspendProcInst(task.getTaskId());
				instDoSuspendSet.add(task.getProcInstId());
			} catch (Exception e) {
				throw e;
			} finally {
				BpmnContextUtil.cleanAll();
			}

			return;
		}

		else if ("call-method".equals(dueAction)) {
			String script = taskReminder.getCallScript();
			// A blank script does nothing; otherwise its XSS escaping is reverted and it runs with
			// instance variables loaded again at this point.
			if (StringUtil.isNotBlank(script)) {
				script = XssUtil.disescapeXSS(script);

				if (logger.isDebugEnabled()) {
					logger.debug("执行指定的脚本");
				}

				try {
					Map<String, Object> vars = getVariables(task.getBpmnInstId());
					groovyScriptEngine.execute(script, vars);
				} catch (Exception e) {
					throw e;
				} finally {
					BpmnContextUtil.cleanAll();
				}
			}
		}
	}

	/**
	 * 根据任务结束流程
	 *
	 * @param task
	 * @throws Exception
	 */
	private void endFlowByTask(BpmTaskPo task) throws Exception {
		// Ends the instance through bpmTaskManagerService, using the task's taskId, source
		// "inner", a fixed reason stating that the reminder expired unhandled, operator "-1" and
		// false as the last argument.
		bpmTaskManagerService.endProcessByTaskIds(task.getTaskId(), "inner", "催办到期未处理，自动结束流程", "-1", false);
	}

}
