/*
 * Provides an abstract base of shared helpers for jobs that remind people about, or act on,
 * process tasks. getVariables merges a process instance's runtime variables with its business data
 * object, and executeCronExpression can evaluate a Groovy condition over such a map. The time
 * helpers turn a task's start time and a relative amount into a deadline and compare it with now.
 * replaceContent and genMail fill message templates, and the send2* methods resolve user ids to
 * contacts and publish messages through the message queue. getCmd builds a finish command that
 * lets the system complete or reject an overdue task.
 */
package com.lc.ibps.bpmn.job;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.common.constant.EmployeeVar;
import com.lc.ibps.components.mail.model.Mail;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.mail.MessagingException;

import org.activiti.engine.RuntimeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsDomain {
	private static final Logger logger = LoggerFactory.getLogger(AbsDomain.class);

	public static final Short REMIND = 1;
	public static final Short COMPLETE = 2;

	/**
	 * Each collaborator is looked up through AppUtil once per instance, in a field initializer, so
	 * the lookups run while a subclass is being constructed.
	 */
	protected GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
	protected BpmTaskReminderRepository bpmTaskReminderRepository = AppUtil.getBean(BpmTaskReminderRepository.class);
	protected BpmTaskReminderRec bpmTaskReminderRecDomain = AppUtil.getBean(BpmTaskReminderRec.class);

	protected BpmTaskSuperviseRecRepository bpmTaskSuperviseRecRepository = AppUtil.getBean(BpmTaskSuperviseRecRepository.class);
	protected BpmTaskSuperviseRec bpmTaskSuperviseRecDomain = AppUtil.getBean(BpmTaskSuperviseRec.class);

	protected BpmTaskReminderRecRepository bpmTaskReminderRecRepository = AppUtil.getBean(BpmTaskReminderRecRepository.class);
	protected IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
	protected BpmProcInstService bpmInstService = AppUtil.getBean(BpmProcInstService.class);
	protected BpmBoService bpmBoService = AppUtil.getBean(BpmBoService.class);

	protected BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
	protected BpmTaskActionService bpmTaskActionService = AppUtil.getBean(BpmTaskActionService.class);
	protected BpmTaskManagerService bpmTaskManagerService = AppUtil.getBean(BpmTaskManagerService.class);

	protected RuntimeService runtimeService = AppUtil.getBean(RuntimeService.class);
	protected IPartyEmployeeService partyEmployeeService = AppUtil.getBean(IPartyEmployeeService.class);
	protected BpmIdentityExtractService bpmIdentityExtractService = AppUtil.getBean(BpmIdentityExtractService.class);

	/**
	 * 执行表达式
	 * 
	 * @return
	 */
	protected boolean executeCronExpression(String cronExpression, Map<String, Object> vars) {
		// 根据表达式解析
		if (StringUtil.isBlank(cronExpression)) {
			// A blank condition counts as satisfied, so a rule with no expression always applies.
			return true;
		}

		// Otherwise the text is run as a Groovy script with vars as its bindings, and its result
		// is read as a boolean.
		return groovyScriptEngine.executeBoolean(cronExpression, vars);
	}

	/**
	 * 根据流程实例ID，获取流程实例变量。
	 * 
	 * @param bpmnInstId
	 * @return
	 */
	protected Map<String, Object> getVariables(String bpmnInstId) {
		Map<String, Object> vars = null;
		// Starts from the engine's runtime variables for the instance; a null result is replaced
		// by an empty map so the business data can still be added.
		vars = runtimeService.getVariables(bpmnInstId);
		if (vars == null) {
			vars = new HashMap<String, Object>();
		}

		IBpmProcInst bpmInst = bpmInstService.getProcInstByBpmnInst(bpmnInstId);
		if (BeanUtils.isNotEmpty(bpmInst)) {
			DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmInst);
			if (BeanUtils.isNotEmpty(dataObject)) {
				// The business data object is stored under its BO definition code. A process
				// variable with the same name is overwritten.
				vars.put(dataObject.getBoDef().getCode(), dataObject);
			}
		}

		return vars;
	}

	/**
	 * 判断是否是过期日期。
	 * 
	 * @param relCompleteTime
	 * @param taskStartTime
	 * @param relTimeType     时间换算
	 * @param userId
	 * @return
	 */
	protected boolean isCompleteDate(int relCompleteTime, Date taskStartTime, String relTimeType, String userId) {
		// 取得结束时间。
		Date completeDate = parseBeginDate(relCompleteTime, taskStartTime, relTimeType);
		// Strictly earlier than now counts as overdue. A null deadline gives false, so any time
		// type other than "caltime" is never treated as complete.
		if (completeDate != null && completeDate.compareTo(new Date()) < 0) {
			return true;
		}

		return false;
	}

	/**
	 * 判读是否开始时间。
	 * 
	 * @param relBeginTime
	 * @param taskStartTime
	 * @param relTimeType   时间换算
	 * @param userId
	 * @return
	 */
	protected boolean isNotBeginTime(int relBeginTime, Date taskStartTime, String relTimeType, String userId) {
		// 取得开始时间。
		Date beginDate = parseBeginDate(relBeginTime, taskStartTime, relTimeType);

		// The opposite default applies here: a null begin date, from a non-"caltime" type, is
		// treated as not yet begun.
		if (beginDate == null || beginDate.compareTo(new Date()) > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 解析开始时间。
	 * 
	 * @param relBeginTime
	 * @param taskStartTime
	 * @param relTimeType   时间换算
	 * @return
	 */
	protected Date parseBeginDate(int relBeginTime, Date taskStartTime, String relTimeType) {
		// Returns null unless relTimeType is exactly "caltime". In that case the date is computed
		// from taskStartTime's milliseconds, so taskStartTime must not be null.
		Date beginDate = null;
		// 仅处理日历时间，其他类型返回 null。
		if ("caltime".equals(relTimeType)) {
			// 日历时间。
			beginDate = new Date(TimeUtil.getNextTime(12, relBeginTime, taskStartTime.getTime()));
		}
		return beginDate;
	}

	/**
	 * 替换用户已经其他的内容为所需要的内容。
	 * 
	 * @param task
	 * @param content
	 * @return
	 */
	protected String replaceContent(BpmTaskPo task, String content) {
		// Blank content yields an empty string rather than null. A null task leaves the
		// placeholders untouched.
		if (StringUtil.isBlank(content)) {
			return "";
		}
		if (task == null) {
			return content;
		}

		if (content.contains("{title}")) {
			// quoteReplacement keeps any '$' or '\' in the subject from being read as a group
			// reference by replaceAll.
			content = content.replaceAll("\\{title\\}", Matcher.quoteReplacement(task.getSubject()));
		}

		if (content.contains("{time}")) {
			String strTime = DateFormatUtil.formatDateTime(task.getCreateTime());
			content = content.replaceAll("\\{time\\}", strTime);
		}

		if (content.contains("{assign}")) {
			// Assignees are read from the task's identity records and expanded into individual
			// users before their names are joined.
			List<BpmIdentity> identities = bpmTaskRepository.findIdentitysByTask(task.getId());

			// 转换为用户列表。
			List<BpmIdentity> extIdentities = bpmIdentityExtractService.extractBpmIdentity(identities);

			String assign = "Unknow";
			StringBuilder builder = new StringBuilder();

			for (BpmIdentity extIdentity : extIdentities) {
				builder.append(extIdentity.getName()).append(",");
			}

			if (builder.length() > 0) {
				// Drops the trailing comma. For example, users Ann and Bob give "Ann,Bob,", which
				// becomes "Ann,Bob". With no users the text "Unknow" is used instead.
				builder.setLength(builder.length() - 1);
			} else {
				builder.append(assign);
			}
			content = content.replaceAll("\\{assign\\}", Matcher.quoteReplacement(builder.toString()));
		}

		return content;
	}

	/**
	 * 获得接收人站内消息。
	 * 
	 * @param subject
	 * @param content
	 * @param senderId
	 * @param receivers
	 * @param notifyType
	 * @param task
	 */
	protected void send2JMS(String subject, String content, String senderId, List<String> receivers, String notifyType, BpmTaskPo task) {
		// notifyType is a comma-separated list. Only entries equal to the INNER message type are
		// sent here, so "inner,sms" publishes one inner message and ignores "sms". The whole
		// receiver list goes in that single message.
		if (StringUtil.isBlank(notifyType)) {
			return;
		}
		String[] aryType = notifyType.split(",");
		for (String type : aryType) {
			if (MessageType.INNER.value().equals(type)) {
				MessageQueueProductorUtil.send("-1", "System", type, receivers, null, subject, content, ContentType.getByMessageType(type).name(), null, null, true);
			}
		}
	}

	/**
	 * 获得接收人短信。
	 * 
	 * @param subject
	 * @param content
	 * @param senderId
	 * @param receivers
	 * @param notifyType
	 * @param task
	 */
	protected void send2SMS(String subject, String content, String senderId, List<String> receivers, String notifyType, BpmTaskPo task) {
		// An empty receiver list returns before the employee service is called.
		if (BeanUtils.isEmpty(receivers)) {
			return;
		}
		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transfer(idKeyVo);

		// A failed lookup or empty result is logged, using the cause when present and the message
		// otherwise, and nothing is sent.
		if (!userResult.isSuccess() || !BeanUtils.isNotEmpty(userResult.getData())) {
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
			return;
		}
		Map<String, Map<String, String>> userIdMap = userResult.getData();

		List<String> mobiles = new ArrayList<String>();
		// Unlike the mail, WeChat and DingTalk helpers, SMS gathers every non-blank mobile number
		// into one message. Users without a number are only logged.
		for (Map<String, String> userMap : userIdMap.values()) {
			String mobile = userMap.get(EmployeeVar.MOBILE.getKey());
			String fullname = userMap.get(EmployeeVar.NAME.getKey());
			if (StringUtil.isNotBlank(mobile)) {
				mobiles.add(mobile);
			} else {
				logger.warn("{} => {}'s mobile is empty.", getClass().getName(), fullname);
			}
		}

		if (BeanUtils.isNotEmpty(mobiles)) {
			// Publishes only when at least one mobile was found.
			MessageQueueProductorUtil.send("-1", "System", MessageType.SMS.value(), mobiles, null, subject, content, ContentType.PLAIN.name(), null, null, true);
		}
	}

	/**
	 * 获得接收人邮件。
	 * 
	 * @param subject
	 * @param content
	 * @param senderId
	 * @param receivers
	 * @param notifyType
	 * @param task
	 */
	protected void send2Mail(String subject, String content, String senderId, List<String> receivers, String notifyType, BpmTaskPo task) throws MessagingException {
		// The same user lookup and failure handling as send2SMS are used here.
		if (BeanUtils.isEmpty(receivers)) {
			return;
		}
		Mail mail = null;
		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transfer(idKeyVo);

		if (!userResult.isSuccess() || !BeanUtils.isNotEmpty(userResult.getData())) {
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
			return;
		}
		Map<String, Map<String, String>> userIdMap = userResult.getData();

		List<String> emails = new ArrayList<String>();
		for (Map<String, String> userMap : userIdMap.values()) {
			String email = userMap.get(EmployeeVar.MAIL.getKey());
			String fullname = userMap.get(EmployeeVar.NAME.getKey());

			// genMail returns null when the address is blank, so users without an email fall to
			// the warning branch.
			mail = genMail(email, fullname, content, subject, senderId, notifyType, null);

			if (BeanUtils.isNotEmpty(mail)) {
				// The list is reused and reset for each user, so every message goes to exactly one
				// address with its own personalised HTML content.
				emails.clear();
				emails.add(email);
				MessageQueueProductorUtil.send("-1", "System", MessageType.MAIL.value(), emails, null, subject, mail.getContent(), ContentType.HTML.name(), null, null, true);
			} else {
				logger.warn("{} => {}'s email is empty.", getClass().getName(), fullname);
			}

		}

	}

	/**
	 * 推送到微信。
	 * 
	 * @param subject
	 * @param content
	 * @param senderId
	 * @param receivers
	 * @param notifyType
	 * @param task
	 */
	protected void send2Wechat(String subject, String content, String senderId, List<String> receivers, String notifyType, BpmTaskPo task) throws MessagingException {
		if (BeanUtils.isEmpty(receivers)) {
			return;
		}
		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transfer(idKeyVo);

		if (!userResult.isSuccess() || !BeanUtils.isNotEmpty(userResult.getData())) {
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
			return;
		}
		Map<String, Map<String, String>> userIdMap = userResult.getData();

		List<String> wechats = new ArrayList<String>();
		for (Map<String, String> userMap : userIdMap.values()) {
			// Each user with a non-empty WeChat account gets a separate message. The WeChat type
			// value is also passed as an extra argument to the queue.
			String wechat = userMap.get(EmployeeVar.WECHAT.getKey());
			String fullname = userMap.get(EmployeeVar.NAME.getKey());

			if (BeanUtils.isNotEmpty(wechat)) {
				wechats.clear();
				wechats.add(wechat);
				MessageQueueProductorUtil.send("-1", "System", MessageType.WECHAT.value(), wechats, null, subject, content, ContentType.getByMessageType(MessageType.WECHAT.value()).name(), MessageType.WECHAT.value(), null, true);
			} else {
				logger.warn("{} => {}'s wcAccount is empty.", getClass().getName(), fullname);
			}

		}

	}

	/**
	 * 推送到钉钉。
	 * 
	 * @param subject
	 * @param content
	 * @param senderId
	 * @param receivers
	 * @param notifyType
	 * @param task
	 */
	protected void send2DingTalk(String subject, String content, String senderId, List<String> receivers, String notifyType, BpmTaskPo task) throws MessagingException {
		if (BeanUtils.isEmpty(receivers)) {
			return;
		}
		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		// transferWithAttr is used here rather than transfer, and the DingTalk account is read
		// from its result under the DING_TALK key.
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transferWithAttr(idKeyVo);

		if (!userResult.isSuccess() || !BeanUtils.isNotEmpty(userResult.getData())) {
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
			return;
		}
		Map<String, Map<String, String>> userIdMap = userResult.getData();

		List<String> dingTalks = new ArrayList<String>();
		for (Map<String, String> userMap : userIdMap.values()) {
			String dingTalk = userMap.get(EmployeeVar.DING_TALK.getKey());
			String fullname = userMap.get(EmployeeVar.NAME.getKey());

			if (BeanUtils.isNotEmpty(dingTalk)) {
				// The same one-recipient-per-message pattern as mail and WeChat: the list is
				// cleared and refilled for each user.
				dingTalks.clear();
				dingTalks.add(dingTalk);
				MessageQueueProductorUtil.send("-1", "System", MessageType.DINGTALK.value(), dingTalks, null, subject, content, ContentType.getByMessageType(MessageType.DINGTALK.value()).name(), MessageType.DINGTALK.value(), null, true);
			} else {
				logger.warn("{} => {}'s ddAccount is empty.", getClass().getName(), fullname);
			}

		}

	}

	protected Mail genMail(String reAddr, String fullname, String mailContent, String title, String url, String time, Map<String, Object> vars) {
		if (StringUtil.isBlank(reAddr)) {
			// No address means no mail object, and the caller reads that as "skip this user".
			return null;
		}
		// The jump link uses url as its href and title as its text. For url "/task/7" and title
		// "Leave", it gives <a href='/task/7'>Leave</a>.
		String jumpUrl = StringUtil.build("<a href='", url, "'>", title, "</a>");
		// Fixed Chinese placeholders are replaced literally with String.replace, not as regular
		// expressions. The remaining ${name} placeholders are left for replaceVars.
		mailContent = mailContent.replace("${收件人}", fullname).replace("${发件人}", "系统邮件").replace("${跳转地址}", jumpUrl).replace("${剩余时间}", time).replace("${事项名称}", title);

		// 替换流程变量。
		mailContent = replaceVars(mailContent, vars);

		Mail mailModel = new Mail();
		mailModel.setSubject(title);
		mailModel.setReceiverAddresses(reAddr);
		mailModel.setContent(mailContent);
		mailModel.setSendDate(new Date());
		return mailModel;
	}

	/**
	 * 替换流程变量。
	 * 
	 * @param content
	 * @param vars
	 * @return
	 */
	private String replaceVars(String content, Map<String, Object> vars) {
		// A null or empty map returns the content unchanged.
		if (BeanUtils.isEmpty(vars)) {
			return content;
		}

		Iterator<Map.Entry<String, Object>> it = vars.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			// Each key k becomes the placeholder "${k}". For vars {amount=100}, "Total ${amount}"
			// becomes "Total 100". Entries with empty values are skipped, so their placeholders
			// stay in the text.
			String hold = StringUtil.build("${", entry.getKey(), "}");
			if (BeanUtils.isNotEmpty(entry.getValue())) {
				content = content.replace(hold, entry.getValue().toString());
			}
		}

		return content;
	}

	/**
	 * 提交动作接口命令。
	 * 
	 * @param task
	 * @param bpmTaskReminderPo
	 * @return
	 */
	protected IbpsTaskFinishCmd getCmd(BpmTaskPo task, BpmTaskReminderPo bpmTaskReminderPo) {
		// 到期动作类型
		String dueAction = bpmTaskReminderPo.getDueAction();
		// The command acts as system user "-1" named "sys" with super-user rights, so it can act
		// on a task not assigned to that user.
		IbpsTaskFinishCmd taskFinishCmd = new IbpsTaskFinishCmd();
		// 回调脚本解析(脚本包括：驳回方式(reject)--rejectMode、跳转节点(reject/free-jump)--destination、回退处理方式--backHandMode)
		String attrs = bpmTaskReminderPo.getCallScript();
		// The callback script is JSON that may carry rejectMode, destination and backHandMode. An
		// empty map leaves both destination and backHandMode null.
		Map<String, Object> attrMap = JacksonUtil.toMap(attrs);

		taskFinishCmd.setCurUser("-1");
		taskFinishCmd.setCurUserName("sys");
		taskFinishCmd.setSuperUser(true);

		taskFinishCmd.setVersion(0);

		// 业务数据
		IBpmProcInst bpmInst = bpmInstService.getTopBpmProcInst(task.getProcInstId());
		DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmInst);
		// 数据存储类型
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(bpmInst.getProcDefId());
		BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();

		// The save mode follows the global form type. INNER uses the BO definition's save type,
		// URL_LOAD uses "pair", FRAME and NONE use "pk", and any other type keeps "table". NONE
		// also marks the command with a form_type_ variable.
		String dataSaveMode = "table";
		FormCategory formCategory = bpmProcExtendDefine.getGlobalForm().getType();
		if (FormCategory.INNER.equals(formCategory)) {
			ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
			dataSaveMode = boDef.getSaveType();
		} else if (FormCategory.URL_LOAD.equals(formCategory)) {
			dataSaveMode = "pair";
		} else if (FormCategory.FRAME.equals(formCategory)) {
			dataSaveMode = "pk";
		} else if (FormCategory.NONE.equals(formCategory)) {
			dataSaveMode = "pk";
			taskFinishCmd.addVariable("form_type_", FormCategory.NONE);
		}

		taskFinishCmd.setDataMode(dataSaveMode);

		taskFinishCmd.setBusData(dataObject.getData());
		taskFinishCmd.setTaskId(task.getTaskId());

		// getTaskAction switches on dueAction, so a null due action throws NullPointerException
		// here.
		String taskAction = getTaskAction(dueAction);
		String destination = null;
		String backHandMode = null;
		if (BeanUtils.isNotEmpty(attrMap)) {
			// A destination is taken only for "free-jump", or for "reject" with rejectMode
			// "rejectDest". For example, {"rejectMode":"rejectDest","destination":"n2"} with
			// "reject" targets n2.
			if (("reject".equals(dueAction) && "rejectDest".equals(attrMap.get("rejectMode"))) || "free-jump".equals(dueAction)) {
				destination = (String) attrMap.get("destination");
			}
			// backHandMode is honoured only for "reject" and "reject-to-start", and only when
			// non-empty. Otherwise null is passed both as a transit variable and on the command.
			if (("reject".equals(dueAction) || "reject-to-start".equals(dueAction))) {
				if (BeanUtils.isNotEmpty(attrMap.get("backHandMode"))) {
					backHandMode = (String) attrMap.get("backHandMode");
				}
			}
		}
		taskFinishCmd.addTransitVars("backHandMode", backHandMode);

		taskFinishCmd.setBackHandMode(backHandMode);
		taskFinishCmd.setDestination(destination);
		taskFinishCmd.setActionName(taskAction);
		// The approval opinion records which due action ran, using the Chinese label from
		// getTaskActionLabel.
		String opinion = StringUtil.build("催办到期执行动作【", getTaskActionLabel(dueAction), "】");
		taskFinishCmd.setApprovalOpinion(opinion);
		// 设定保存业务数据到业务数据库
		BpmCmdVariableUtil.setIsSaveBusinessData(taskFinishCmd, true);
		return taskFinishCmd;
	}

	/**
	 * 判断是否到期表达式-是否计算正处理结合工作时长来计算的。
	 * 
	 * @param dueTime
	 * @param taskStartTime
	 * @param userIdSet
	 * @return
	 */
	protected boolean isDueForWorkTimeUserId(Integer dueTime, Date taskStartTime, Set<String> userIdSet) {
		// Uses whichever user the set's iterator returns first.
		String userId = this.getSetFirst(userIdSet);
		return isDueForWorkTime(userId, dueTime, taskStartTime);
	}

	/**
	 * 取得用户列表集合中的第一个用来计算表达式到期时间。
	 * 
	 * @param userIdSet
	 * @return
	 */
	protected String getSetFirst(Set<String> userIdSet) {
		String userId = null;
		// Returns the first element in iteration order, or null for an empty set. A null set
		// throws.
		Iterator<String> it = userIdSet.iterator();
		while (it.hasNext()) {
			userId = it.next();
			break;
		}

		return userId;
	}

	/**
	 * 判断是否到期表达式-是否计算正处理结合工作时长来计算的。
	 * 
	 * @param dueTime
	 * @param taskStartTime
	 * @return
	 */
	protected boolean isDueForWorkTimeDefault(Integer dueTime, Date taskStartTime) {
		return isDueForWorkTime(null, dueTime, taskStartTime);
	}

	/**
	 * 获取工作时间到期时间。
	 * 
	 * @param userId
	 * @param dueTime
	 * @param taskStartTime
	 * @return
	 */
	protected boolean isDueForWorkTime(String userId, Integer dueTime, Date taskStartTime) {

		return false;
	}

	/**
	 * 判断日度时间是否到期。 time为任务开始时候。
	 * 
	 * @param dueTime
	 * @param time
	 * @return
	 */
	protected boolean isDueForCalTime(Integer dueTime, long time) {

		// The deadline is derived from the start time in milliseconds and dueTime. It counts as
		// due only when it lies strictly before the current time.
		long _dueTime = TimeUtil.getNextTime(12, dueTime, time);
		Date dueDate = new Date(_dueTime);
		return (dueDate.compareTo(new Date()) < 0);
	}

	/**
	 * 取得动作类型。
	 * 
	 * @param dueAction
	 * @return
	 */
	private String getTaskAction(String dueAction) {
		String taskAction;
		// "auto-next", "free-jump" and any unrecognised value all map to AGREE. The other five
		// keys each map to their matching operation type.
		switch (dueAction) {
		case "auto-next":
		case "free-jump":
			taskAction = BpmOperTypeEnum.AGREE.getKey();
			break;
		case "reject":
			taskAction = BpmOperTypeEnum.REJECT.getKey();
			break;
		case "reject-to-previous":
			taskAction = BpmOperTypeEnum.REJECT_TO_PREVIOUS.getKey();
			break;
		case "reject-to-start":
			taskAction = BpmOperTypeEnum.REJECT_TO_START.getKey();
			break;
		case "abandon":
			taskAction = BpmOperTypeEnum.ABANDON.getKey();
			break;
		case "oppose":
			taskAction = BpmOperTypeEnum.OPPOSE.getKey();
			break;
		default: // auto-next
			taskAction = BpmOperTypeEnum.AGREE.getKey();
			break;
		}
		return taskAction;
	}

	/**
	 * 取得动作标签。
	 * 
	 * @param dueAction
	 * @return
	 */
	protected String getTaskActionLabel(String dueAction) {
		String taskAction;
		// The labels follow the same keys as getTaskAction, and an unknown key falls back to the
		// auto-next label.
		switch (dueAction) {
		case "auto-next":
			taskAction = "自动下一个任务";
			break;
		case "free-jump":
			taskAction = "自由跳转某个节点";
			break;
		case "reject":
			taskAction = "驳回指定节点";
			break;
		case "reject-to-previous":
			taskAction = "驳回上一步";
			break;
		case "reject-to-start":
			taskAction = "驳回发起人";
			break;
		case "abandon":
			taskAction = "弃权";
			break;
		case "oppose":
			taskAction = "反对";
			break;
		default: // auto-next
			taskAction = "自动下一个任务";
			break;
		}
		return taskAction;
	}
}
