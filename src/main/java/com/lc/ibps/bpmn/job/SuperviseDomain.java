/*
 * Runs the task supervision job. For each task that has reminders, it loads the reminder settings
 * of the task's node and the supervision settings under each reminder, then decides for each
 * supervising user whether to send a message on this run. execute spreads the work over tenants on
 * a thread pool, giving each SuperviseRunner this domain, the caller's token and a tenant id;
 * internalExecute is the body for one tenant. handleSupervise checks the condition script, the
 * reminder count, the start time, the send count and the interval, then sends through sendMsg and
 * records through createRec. Those records feed the counts on later runs.
 */
package com.lc.ibps.bpmn.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.XssUtil;
import com.lc.ibps.bpmn.job.runner.SuperviseRunner;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.cloud.mq.core.constants.MessageType;

/**
 * 督办任务：催办达到指定次数后，按督办设置向督办人发送督办消息；到期时记录到期并执行到期脚本。
 * 记录保存在督办记录表（superviseType 1=督办，2=到期）。
 */
@Service
public class SuperviseDomain extends AbsDomain {

	private static final Logger logger = LoggerFactory.getLogger(SuperviseDomain.class);

	/**
	 * The repository is looked up from the application context on every call rather than injected
	 * as a field.
	 */
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository() {
		return AppUtil.getBean(BpmTaskSuperviseRepository.class);
	}

	/**
	 * 执行（按租户）
	 */
	public void execute() throws Exception {
		// With tenancy off, the job runs once on the calling thread and no pool is created.
		if (!TenantUtil.isTenantEnabled()) {
			internalExecute();
			return;
		}
		@SuppressWarnings("rawtypes")
		List<Map> tenants = TenantQueryUtil.findAllPassed4Bpm();
		// A pseudo-tenant with id "-999" is added so the main tenant is processed too, which needs
		// the returned tenant list to accept add.
		Map<String, String> mainTenant = new HashMap<String, String>();
		mainTenant.put("id", "-999");
		tenants.add(mainTenant);
		// The pool is sized by tenant count, the pseudo-tenant included.
		ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(tenants.size());
		MultiTaskExecutor executor = new MultiTaskExecutor("superviseJobs", executorService);
		// The token is read once on the calling thread and handed to each runner, since the
		// runners work on pool threads.
		String token = ContextUtil.getCurrentAccessToken();
		for (@SuppressWarnings("rawtypes") Map tenant : tenants) {
			String tenantId = tenant.get("id").toString();
			executor.addTask(tenantId, new SuperviseRunner(this, token, tenantId));
		}
		executor.start();
		// Blocks until every tenant task ends. A tenant's exception is kept in the results map,
		// keyed by tenant id, not thrown, so one failing tenant neither stops the others nor makes
		// execute throw; failures are only logged.
		executor.waitForTasks();
		StringJoiner errorJoiner = new StringJoiner(",");
		for (Map.Entry<String, Exception> entry : executor.getResults().entrySet()) {
			if (entry.getValue() != null) {
				logger.error("{}", entry.getValue().getMessage(), entry.getValue());
				errorJoiner.add(ExceptionUtil.analysisCause(entry.getValue()));
			}
		}
		if (errorJoiner.length() > 0) {
			logger.error("supervise job errors: {}", errorJoiner);
		}
	}

	public void internalExecute() throws Exception {
		// 删除过期的督办记录
		bpmTaskSuperviseRecDomain.delExpired();

		// Old supervise records are purged first; then only tasks returned by findReminderTask are
		// looked at.
		List<BpmTaskPo> bpmTasks = bpmTaskRepository.findReminderTask();
		if (BeanUtils.isEmpty(bpmTasks)) {
			return;
		}
		for (BpmTaskPo task : bpmTasks) {
			List<BpmTaskReminderPo> taskReminders = bpmTaskReminderRepository.findByDefIdAndNodeId(task.getProcDefId(), task.getNodeId());
			if (BeanUtils.isEmpty(taskReminders)) {
				continue;
			}
			// Process variables are loaded once per task and shared by every supervise setting of
			// that task. The due script works on its own copy of them.
			Map<String, Object> vars = getVariables(task.getBpmnInstId());
			for (BpmTaskReminderPo taskReminder : taskReminders) {
				List<BpmTaskSupervisePo> supervises = bpmTaskSuperviseRepository().findByReminderId(taskReminder.getId());
				if (BeanUtils.isEmpty(supervises)) {
					continue;
				}
				for (BpmTaskSupervisePo supervise : supervises) {
					handleSupervise(task, taskReminder, supervise, vars);
				}
			}
		}
	}

	private void handleSupervise(BpmTaskPo task, BpmTaskReminderPo taskReminder, BpmTaskSupervisePo supervise, Map<String, Object> vars)
			throws MessagingException {
		// 执行条件
		if (StringUtil.isNotBlank(supervise.getCronExpression()) && !executeCronExpression(supervise.getCronExpression(), vars)) {
			return;
		}
		// 催办次数达到触发次数后才督办
		int trigger = supervise.getTriggerRemindCount() == null ? 0 : supervise.getTriggerRemindCount();
		int remindTimes = bpmTaskReminderRecRepository.getAmountByTaskId(task.getId(), REMIND);
		if (remindTimes < trigger) {
			return;
		}
		// Time is measured from the related node event of the reminder, falling back to the task's
		// creation time; with neither there is no reference point and nothing happens.
		Date taskStartTime = bpmTaskReminderRepository.getRelStartTime(task.getProcInstId(), taskReminder.getRelNodeId(), taskReminder.getRelNodeEvent());
		if (taskStartTime == null) {
			taskStartTime = task.getCreateTime();
		}
		if (taskStartTime == null) {
			return;
		}
		String relTimeType = StringUtil.isBlank(supervise.getRelTimeType()) ? "caltime" : supervise.getRelTimeType();
		Set<String> userIds = findSuperviseUsers(supervise, vars);

		// A null send count means 0, and then every user is skipped because times >= 0 always
		// holds.
		int sendTimes = supervise.getSendTimes() == null ? 0 : supervise.getSendTimes();
		int start = supervise.getStartTime() == null ? 0 : supervise.getStartTime().intValue();
		int interval = supervise.getInterval() == null ? 0 : supervise.getInterval().intValue();
		for (String userId : userIds) {
			// This counts the REMIND records that createRec below writes for this user and task,
			// so each send moves the user one step on.
			int times = bpmTaskSuperviseRecRepository.getAmountByUserTaskId(task.getId(), userId, REMIND.intValue());
			if (times >= sendTimes) {
				continue;
			}
			// Each later message is due one interval further from the start. Example: start 60,
			// interval 30 and two prior sends give 120, checked against the task start by
			// isNotBeginTime.
			int relBeginTime = start + interval * times;
			if (isNotBeginTime(relBeginTime, taskStartTime, relTimeType, userId)) {
				continue;
			}
			BpmTaskSuperviseRecPo last = bpmTaskSuperviseRecRepository.getLastSuperviseRec(task.getId(), userId);
			// A zero interval skips this guard. Otherwise the next allowed time is worked out from
			// the last record's time and the interval, so a job running more often than the
			// interval sends no extra messages.
			if (last != null && last.getSuperviseTime() != null && interval > 0) {
				Date next = new Date(TimeUtil.getNextTime(12, interval, last.getSuperviseTime().getTime()));
				if (next.after(new Date())) {
					continue;
				}
			}
			// The message goes out before the record is written; if sending throws, no record is
			// kept and the rest of this method, the due check included, is not reached.
			sendMsg(task, supervise, userId);
			createRec(task, userId, REMIND);
		}

		// 到期：记录一次并执行到期脚本
		if (supervise.getDueTime() != null && supervise.getDueTime() > 0
				&& bpmTaskSuperviseRecRepository.getAmountByTaskId(task.getId(), COMPLETE) == 0
				&& isDueForCalTime(supervise.getDueTime().intValue(), taskStartTime.getTime())) {
			// The due step needs dueTime > 0, no COMPLETE record yet for the task, and
			// isDueForCalTime against the start time, so it fires at most once per task. The
			// script gets a copy of the variables plus the task.
			if (StringUtil.isNotBlank(supervise.getCallScript())) {
				Map<String, Object> scriptVars = new HashMap<String, Object>(vars);
				scriptVars.put("task", task);
				groovyScriptEngine.execute(supervise.getCallScript(), scriptVars);
			}
			// A record with no user marks the task as due, which blocks this step on later runs.
			createRec(task, null, COMPLETE);
		}
	}

	/**
	 * Writes one supervise record stamped with the current time. Its type is REMIND for messages
	 * and COMPLETE for the due step, and these are the rows read back by the counts and by
	 * getLastSuperviseRec.
	 */
	private void createRec(BpmTaskPo task, String userId, Short type) {
		BpmTaskSuperviseRecPo rec = new BpmTaskSuperviseRecPo();
		rec.setId(UniqueIdUtil.getId());
		rec.setProcDefId(task.getProcDefId());
		rec.setProcInstId(task.getProcInstId());
		rec.setTaskId(task.getId());
		rec.setSuperviseTime(new Date());
		rec.setUserId(userId);
		rec.setSuperviseType(type);
		bpmTaskSuperviseRecDomain.create(rec);
	}

	/**
	 * 督办人：用户直接取，组织等取其下用户，人员脚本返回用户ID（逗号分隔或集合）
	 */
	private Set<String> findSuperviseUsers(BpmTaskSupervisePo supervise, Map<String, Object> vars) {
		// An insertion-ordered set drops duplicates, so a user reached through several parties
		// gets one message per run.
		Set<String> userIds = new LinkedHashSet<String>();
		List<BpmTaskSuperviseUserPo> users = supervise.getBpmTaskSuperviseUserList();
		// If the supervise object came without its user list, the full record is reloaded; when
		// that is also missing, nobody is supervised.
		if (users == null) {
			BpmTaskSupervisePo full = bpmTaskSuperviseRepository().get(supervise.getId());
			users = full == null ? null : full.getBpmTaskSuperviseUserList();
		}
		if (BeanUtils.isEmpty(users)) {
			return userIds;
		}
		for (BpmTaskSuperviseUserPo user : users) {
			// The party alias is run as a script. A collection result adds each non-null element's
			// text; any other non-blank result is split on commas, e.g. "u1,u2" gives u1 and u2,
			// with pieces kept exactly as split.
			if ("hrScript".equalsIgnoreCase(user.getPartyType())) {
				Object result = groovyScriptEngine.executeObject(user.getPartyAlias(), vars);
				if (result instanceof java.util.Collection) {
					for (Object o : (java.util.Collection<?>) result) {
						if (o != null) {
							userIds.add(o.toString());
						}
					}
				} else if (result != null && StringUtil.isNotBlank(result.toString())) {
					userIds.addAll(Arrays.asList(result.toString().split(",")));
				}
				continue;
			}
			if (StringUtil.isBlank(user.getPartyId())) {
				continue;
			}
			// A party id may list several ids separated by commas; each is resolved to users
			// according to the party type.
			for (String partyId : user.getPartyId().split(",")) {
				userIds.addAll(PartyUtil.findUserIdsByParty(user.getPartyType(), partyId));
			}
		}
		return userIds;
	}

	private void sendMsg(BpmTaskPo task, BpmTaskSupervisePo supervise, String userId) throws MessagingException {
		String subject = "督办信息";
		String senderId = "-1";
		List<String> receivers = new ArrayList<String>();
		receivers.add(userId);
		// The HTML and plain message type lists are joined with a comma and split into a set, e.g.
		// "a,b" and "c" give a, b, c. When both are empty the split yields nothing and no channel
		// sends.
		String typesString = StringUtil.build(StringUtil.isEmpty(supervise.getMsgTypeHtml()) ? "" : supervise.getMsgTypeHtml(), ",",
				StringUtil.isEmpty(supervise.getMsgTypePt()) ? "" : supervise.getMsgTypePt());
		Set<String> types = new LinkedHashSet<String>(Arrays.asList(typesString.split(",")));
		// DingTalk, WeChat and SMS get the plain text; inner messages and mail get the HTML
		// template, unescaped before sending. All are sent as sender "-1" to the single user.
		if (types.contains(MessageType.DINGTALK.value())) {
			send2DingTalk(subject, replaceContent(task, supervise.getPlainText()), senderId, receivers, MessageType.DINGTALK.value(), task);
		}
		if (types.contains(MessageType.WECHAT.value())) {
			send2Wechat(subject, replaceContent(task, supervise.getPlainText()), senderId, receivers, MessageType.WECHAT.value(), task);
		}
		if (types.contains(MessageType.SMS.value())) {
			send2SMS(subject, replaceContent(task, supervise.getPlainText()), senderId, receivers, MessageType.SMS.value(), task);
		}
		if (types.contains(MessageType.INNER.value())) {
			String content = replaceContent(task, supervise.getHtml());
			if (StringUtil.isNotBlank(content)) {
				content = XssUtil.disescapeXSS(content);
			}
			send2JMS(subject, content, senderId, receivers, MessageType.INNER.value(), task);
		}
		if (types.contains(MessageType.MAIL.value())) {
			String content = replaceContent(task, supervise.getHtml());
			if (StringUtil.isNotBlank(content)) {
				content = XssUtil.disescapeXSS(content);
			}
			send2Mail(subject, content, senderId, receivers, MessageType.MAIL.value(), task);
		}
	}
}
