/*
 * Builds workflow notifications and hands them to a message queue, sending once for each channel
 * in a comma-separated notify type. In the task path, addSingNotify collects template variables
 * and a single receiver map and passes them to notify, which calls sendMsg; sendMsg keeps only
 * whitelisted variables and picks each channel's addresses from the receiver maps. In the process
 * path, procNotify finds the notify plugin at process or node level and resolves users for each
 * END_EVENT item. It records one unread receiver entry per user on the BpmOperNotifyPo and sends
 * that record's prebuilt title and content. buildNotifyPo renders carbon-copy text from a default
 * template that is cached per thread, and the circulation and handover entry points reuse the
 * process path's per-channel send loop.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.EventType;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.event.TaskNotifyEvent;
import com.lc.ibps.bpmn.api.identity.IUserPluginQueryHelper;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;
import com.lc.ibps.bpmn.plugin.execution.procnotify.def.ProcNotifyPluginDefine;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyItem;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyVo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.common.constant.EmployeeVar;
import com.lc.ibps.common.msg.persistence.entity.MessageTemplatePo;
import com.lc.ibps.message.server.api.IMessageTemplateService;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送通知
 *
 */
public class NotifyUtil {
	protected static Logger logger = LoggerFactory.getLogger(NotifyUtil.class);

	/**
	 * A REVOKE action returns without publishing anything. Any other action is wrapped in a
	 * TaskNotifyEvent and published through AppUtil, so delivery is left to whatever listens for
	 * that event.
	 */
	public static void publishNotifyEvent(NotifyTaskModel model) {
		if (model.getActionType() == ActionType.REVOKE) {
			return;
		}
        TaskNotifyEvent ev = new TaskNotifyEvent(model);
        AppUtil.publishEvent(ev);
	}
	
	/**
	 * Fills the model's variables from the task, the opinion, the receiver, the sender and the
	 * current request context (access token, system id, tenant id). It then sends to exactly one
	 * receiver for every channel in notifyType. The task subject fills both the task-subject and
	 * instance-subject variables.
	 */
	public static void addSingNotify( BpmTaskPo bpmTask, String opinion, BpmIdentity receiver, String notifyType, String typeKey, User sender){
		NotifyTaskModel model = new NotifyTaskModel();

    	// Each base URL is read from application properties under the same key that is later used
    	// as its template variable name.
    	String baseUrl = AppUtil.getProperty(TemplateVar.BASE_URL.getKey());
    	String wechatBaseUrl = AppUtil.getProperty(TemplateVar.WECHAT_BASE_URL.getKey());
    	String dingTalkBaseUrl = AppUtil.getProperty(TemplateVar.DINGTALK_BASE_URL.getKey());

		model.addVars(TemplateVar.BASE_URL.getKey(), baseUrl)
	    	 .addVars(TemplateVar.TASK_SUBJECT.getKey(), bpmTask.getSubject())
	    	 .addVars(TemplateVar.INST_SUBJECT.getKey(), bpmTask.getSubject())
	    	 .addVars(TemplateVar.TASK_ID.getKey(), bpmTask.getId())
	    	 .addVars(TemplateVar.NODE_NAME.getKey(), bpmTask.getName())
	    	 .addVars(TemplateVar.CAUSE.getKey(), opinion)
	    	 .addVars(TemplateVar.NODE_NAME.getKey(), bpmTask.getName())
	    	 .addVars(TemplateVar.RECEIVERID.getKey(), receiver.getId())
	    	 .addVars(TemplateVar.CURRENT_USER.getKey(), sender.getUserId())
	    	 .addVars(TemplateVar.WECHAT_BASE_URL.getKey(), wechatBaseUrl)
	    	 .addVars(TemplateVar.DINGTALK_BASE_URL.getKey(), dingTalkBaseUrl)
	    	 .addVars(TemplateVar.ACCESS_TOKEN.getKey(), ContextUtil.getCurrentAccessToken())
	    	 .addVars(TemplateVar.SYSTEM_ID.getKey(), ContextUtil.getCurrentSystemId())
			.addVars(TemplateVar.TENANT_ID.getKey(), TenantContext.getCurrentTenantId())
			;

		//设置接收人
		List<Map<String, String>> identitys = new ArrayList<>();
		// Keys come from EmployeeVar because the identitys helpers read these same keys to pick an
		// address for each channel. For example, the MAIL channel reads EmployeeVar.MAIL.
		Map<String, String> receiverMap = new HashMap<String, String>();
		receiverMap.put(EmployeeVar.ID.getKey(), receiver.getId());
		receiverMap.put(EmployeeVar.TYPE.getKey(), receiver.getType());
		receiverMap.put(EmployeeVar.MOBILE.getKey(), receiver.getMobile());
		receiverMap.put(EmployeeVar.NAME.getKey(), receiver.getName());
		receiverMap.put(EmployeeVar.MAIL.getKey(), receiver.getEmail());
		receiverMap.put(EmployeeVar.DING_TALK.getKey(), receiver.getDdAccount());
		receiverMap.put(EmployeeVar.WECHAT.getKey(), receiver.getWcAccount());

		identitys.add(receiverMap);
		// The same list object is stored on the model and also passed straight to notify; sendMsg
		// reads the receivers from that argument, not from the model.
		model.setIdentitys(identitys);

		// Of these two variables only SENDER is on sendMsg's whitelist, so RECEIVER never reaches
		// the queued variables.
		model.addVars(TemplateVar.RECEIVER.getKey(), receiver.getName())
		     .addVars(TemplateVar.SENDER.getKey(), sender.getFullname());
		
		notify(notifyType, typeKey, model,identitys);
	}

	/**
	 * An empty or null receiver list returns at once. TemplateException and IOException from
	 * sendMsg are logged and swallowed, so the caller continues; unchecked exceptions raised while
	 * sending still propagate.
	 */
	public static void notify(String notifyType, String typeKey, NotifyTaskModel model, List<Map<String,String>> identitys){

		if(BeanUtils.isEmpty(identitys)){
			return;
		}
		try {

		    sendMsg(typeKey,notifyType,identitys, model.getVars());

        }catch (TemplateException e){
		    logger.error(e.getMessage(),e);
        }catch (IOException e){
            logger.error(e.getMessage(),e);
        }
	}

	/**
	 * Loads the cached default template for typeKey and replaces each ${name} placeholder in its
	 * subject with the matching entry of vars. It returns null when there is no template. The
	 * pattern is non-greedy, so "${a}-${b}" yields the two placeholders a and b rather than one
	 * spanning both.
	 */
	public static String getTitle(String typeKey,Map<String,Object> vars) throws TemplateException, IOException{
		MessageTemplatePo templateVo = getDefaultTemplate(typeKey);
		if(BeanUtils.isEmpty(templateVo)){
            return null;
        }
		String subject = templateVo.getSubject();
		subject = StringFormater.replaceByMapObject(subject,vars,"\\$\\{(.*?)\\}");
		return subject ;
	}

	/**
	 * 获取默认模板
	 * @param typeKey
	 * @return
	 */
	private static MessageTemplatePo getDefaultTemplate(String typeKey) {
		// The cache lives in the thread context under "default.template." plus typeKey. Within one
		// thread, getTitle, getText and getHtml for the same key query the template service only
		// once.
		String key = StringUtil.build("default.template.", typeKey);
		Object obj = ThreadContextUtil.getProperty(key);
		// If the service returns no data, the empty value counts as missing on the next lookup, so
		// the service is queried again.
		if(BeanUtils.isEmpty(obj)){
			IMessageTemplateService templateService=AppUtil.getBean(IMessageTemplateService.class);
			APIResult<MessageTemplatePo> messageTemplateResult = templateService.getDefaultTemplate(typeKey);
			if(messageTemplateResult.isFailed()){
				// A failed service result is turned into an unchecked NotRequiredI18nException
				// carrying the result's state and cause. This is why callers that only catch
				// template and IO errors let it through.
				throw new NotRequiredI18nException(messageTemplateResult.getState(), messageTemplateResult.getCause());
			}
			MessageTemplatePo templateVo = messageTemplateResult.getData();
			ThreadContextUtil.addProperty(key, templateVo);
			obj = templateVo;
		}
		return (MessageTemplatePo)obj;
	}
	
	/**
	 * Works the same way as getTitle, but on the template's plain-text body.
	 */
	public static String getText(String typeKey,Map<String,Object> vars) throws TemplateException, IOException{
		MessageTemplatePo templateVo = getDefaultTemplate(typeKey);
		if(BeanUtils.isEmpty(templateVo)){
            return null;
        }
		String text = templateVo.getPlain();
		text = StringFormater.replaceByMapObject(text,vars,"\\$\\{(.*?)\\}");
		return text ;
	}

	/**
	 * Works the same way as getTitle, but on the template's HTML body.
	 */
	public static String getHtml(String typeKey,Map<String,Object> vars) throws TemplateException, IOException{
		MessageTemplatePo templateVo = getDefaultTemplate(typeKey);
		if(BeanUtils.isEmpty(templateVo)){
            return null;
        }
		String html = templateVo.getHtml();
		html = StringFormater.replaceByMapObject(html,vars,"\\$\\{(.*?)\\}");
		return html ;
	}
	

	private static void sendMsg(String typeKey, String notifyType, List<Map<String, String>> recievers, Map<String, Object> vars) throws TemplateException, IOException{
		if (BeanUtils.isEmpty(recievers)) {
			return;
		}
		// The sender id comes from the CURRENT_USER variable, which may be either a String id or a
		// User; if that variable is absent, the code falls back to "curUser". Any failure, such as
		// a missing "curUser" or a value of another type, is logged and leaves sender null.
		String sender =null;
		try {
			Object obj = vars.get(TemplateVar.CURRENT_USER.getKey());
			if(obj != null){
				sender = obj instanceof String ? (String) obj : ((User) obj).getUserId();
			}else{
				sender = vars.get("curUser").toString();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		// Filtering happens in two stages: process-internal keys are dropped first, and then only
		// the listed template keys survive, compared ignoring case. Access token, tenant id,
		// system id and receiver are therefore not forwarded to the queue from this path.
		Map<String,Object> vars0 = new HashMap<>();
		if(vars!=null){
			Iterator<Entry<String, Object>> it = vars.entrySet().iterator();
			while (it.hasNext()){
				Entry<String, Object>entry = it.next();
				// 跳过流程内部变量，如 assignee、assignee_xxx、processInstanceFunction_xxx
				if(entry.getKey().startsWith("assignee") || entry.getKey().startsWith("assignee_") || entry.getKey().startsWith("signUsers_")  || entry.getKey().startsWith("processInstanceFunction")
						|| "taskCmd".equalsIgnoreCase(entry.getKey()) || "boMap".equalsIgnoreCase(entry.getKey()) || "bo_inst".equalsIgnoreCase(entry.getKey()) ){
					continue;
				}

				if(TemplateVar.BASE_URL.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.INST_ID.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.INST_SUBJECT.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.NODE_NAME.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.CAUSE.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.TASK_SUBJECT.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.AGENT.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.TASK_ID.getKey().equalsIgnoreCase(entry.getKey()) ||
						TemplateVar.SENDER.getKey().equalsIgnoreCase(entry.getKey()) ){
					vars0.put(entry.getKey(), entry.getValue());
				}
			}
		}


		// Each type is matched exactly, with no trimming. With "inner,mail", both types match;
		// with "inner, mail", the second token " mail" matches no branch and is still sent, with
		// an empty receiver list.
		String[] aryType = notifyType.split(",");
		for(String type : aryType){
			List<String> receiverStr =new ArrayList<String>();
			if(MessageType.INNER.getValue().equals(type)){
				identitys(receiverStr,recievers);
			}else if (MessageType.MAIL.getValue().equals(type)) {
				identitysEmail(receiverStr,recievers);
			}else if (MessageType.WECHAT.value().equals(type)) {
				identitysWechat(receiverStr,recievers);
			}else if (MessageType.SMS.value().equals(type)) {
				identitysSMS(receiverStr,recievers);
				// SMS is the only channel skipped when no receiver has a non-blank mobile. The
				// other channels send even when the collected addresses are null.
				if(BeanUtils.isEmpty(receiverStr)){
					//没有手机号则跳过
					continue;
				}
			}else if (MessageType.DINGTALK.value().equals(type)) {
				identitysDingTalk(receiverStr,recievers);
			}
			// Title and content are passed as null here; typeKey and the filtered variables are
			// passed instead.
			MessageQueueProductorUtil.send(sender, null, type, receiverStr, null, null, null, ContentType.getByMessageType(type).name(), typeKey, vars0);
		}
	}

	/**
	 * Appends each receiver's id to the caller's list in receiver order. A map without an id
	 * contributes a null entry.
	 */
	private static void identitys(List<String> receiverStr,List<Map<String, String>> recievers) {
		if (BeanUtils.isEmpty(recievers)) {
			return;
		}
		int len = recievers.size();
		Map<String, String> map = null;
		for (int i = 0; i < len; i++) {
			map = recievers.get(i);
			receiverStr.add(map.get(EmployeeVar.ID.getKey()));
		}
	}

	/**
	 * Appends each receiver's mail address; a missing address is added as null rather than
	 * skipped.
	 */
	private static void identitysEmail(List<String> receiverStr,List<Map<String, String>> recievers) {
		if (BeanUtils.isEmpty(recievers)) {
			return;
		}
		int len = recievers.size();
		Map<String, String> map = null;
		for (int i = 0; i < len; i++) {
			map = recievers.get(i);
			receiverStr.add(map.get(EmployeeVar.MAIL.getKey()));
		}
	}

	/**
	 * Appends each receiver's WeChat account without any blank check.
	 */
	private static void identitysWechat(List<String> receiverStr,List<Map<String, String>> recievers) {
		if (BeanUtils.isEmpty(recievers)) {
			return;
		}
		int len = recievers.size();
		Map<String, String> map = null;
		for (int i = 0; i < len; i++) {
			map = recievers.get(i);
			receiverStr.add(map.get(EmployeeVar.WECHAT.getKey()));
		}
	}

	/**
	 * Appends each receiver's DingTalk account without any blank check.
	 */
	private static void identitysDingTalk(List<String> receiverStr,List<Map<String, String>> recievers) {
		if (BeanUtils.isEmpty(recievers)) {
			return;
		}
		int len = recievers.size();
		Map<String, String> map = null;
		for (int i = 0; i < len; i++) {
			map = recievers.get(i);
			receiverStr.add(map.get(EmployeeVar.DING_TALK.getKey()));
		}
	}

	/**
	 * Unlike the other collectors, this one drops blank mobiles. As a result, an empty result
	 * means nobody can receive an SMS.
	 */
	private static void identitysSMS(List<String> receiverStr,List<Map<String, String>> recievers) {
		if (BeanUtils.isEmpty(recievers)) {
			return;
		}
		int len = recievers.size();
		Map<String, String> map = null;
		for (int i = 0; i < len; i++) {
			map = recievers.get(i);
			String mobile = map.get(EmployeeVar.MOBILE.getKey());
			if(StringUtil.isNotBlank(mobile)){
				receiverStr.add(mobile);
			}
		}
	}
	/**
	 * 流程节点通知
	 *
	 * @param vars
	 * @param instance
	 * @param notifyPo
	 */
	public static void procNotify(Map<String, Object> vars,BpmInstPo instance, BpmOperNotifyPo notifyPo) {
		// An empty node id selects the plugin context from the process-level extended definition;
		// otherwise the context is taken from that node's definition. Either way, a missing
		// context returns without sending anything and without touching notifyPo's receiver list.
		String procDefId = instance.getProcDefId();
		IBpmDefineReader bpmDefineReader=AppUtil.getBean(IBpmDefineReader.class);
		ProcNotifyPluginContext procNotifyPluginContext= null;
		//流程实例级别，节点id为空的情况
		if(StringUtil.isEmpty(notifyPo.getNodeId())){
            IBpmProcDefine<IBpmProcExtendDefine> bpmProcDefine= bpmDefineReader.getBpmProcDefine(procDefId);
            BpmProcExtendDefine bpmExtendProcDefine=(BpmProcExtendDefine)bpmProcDefine.getBpmProcExtendDefine();
            IBpmPluginContext pluginContext = bpmExtendProcDefine.getBpmPluginContext(ProcNotifyPluginContext.class);
            if(BeanUtils.isEmpty(pluginContext)){
                return;
            }
             procNotifyPluginContext = (ProcNotifyPluginContext)pluginContext;
        }else{
            IBpmNodeDefine nodeDefine= bpmDefineReader.getNode(procDefId, notifyPo.getNodeId());
            IBpmPluginContext pluginContext = nodeDefine.getPluginContext(ProcNotifyPluginContext.class);
            if(BeanUtils.isEmpty(pluginContext)){
                return;
            }
             procNotifyPluginContext = (ProcNotifyPluginContext)pluginContext;
        }

		// The context must also carry a plugin definition, because the private notify casts that
		// definition to ProcNotifyPluginDefine.
		if (BeanUtils.isNotEmpty(procNotifyPluginContext)
				&& BeanUtils.isNotEmpty(procNotifyPluginContext.getBpmPluginDefine())) {
			notify(vars,instance,notifyPo,procNotifyPluginContext);
		}

	}

	/**
	 * Reads the engine variables of the BPMN instance so that user rules can be evaluated against
	 * them, while vars are used only as message variables. Only the END_EVENT notify items are
	 * processed. Receiver records from all items are gathered into one list, and that list
	 * replaces notifyPo's list even when it is empty.
	 */
	private static void notify(Map<String, Object> vars,BpmInstPo instance,BpmOperNotifyPo notifyPo,ProcNotifyPluginContext procNotifyPluginContext) {
		ProcNotifyPluginDefine procNotifyPluginDefine=(ProcNotifyPluginDefine)procNotifyPluginContext.getBpmPluginDefine();
		// The user-calculation plugin bean is looked up by the class named in the context. This
		// requires the context to also implement IUserQueryPluginContext.
		IBpmUserCalcPlugin userQueryPlugin = (IBpmUserCalcPlugin)AppUtil.getBean(((IUserQueryPluginContext)procNotifyPluginContext).getUserQueryPluginClass());
    	String bpmnInstId = instance.getBpmnInstId();
		NatProInstService natProInstService = AppUtil.getBean(NatProInstService.class);
		Map<String,Object> variables = natProInstService.getVariables(bpmnInstId);
		List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList =new ArrayList<>();
		NotifyVo notifyVo = procNotifyPluginDefine.getNotifyVoMap().get(EventType.END_EVENT);
		if(BeanUtils.isNotEmpty(notifyVo)&&BeanUtils.isNotEmpty(notifyVo.getNotifyItemList())){
			List<NotifyItem>  notifyItems=notifyVo.getNotifyItemList();
			if(BeanUtils.isNotEmpty(notifyItems)){
				for(NotifyItem notifyItem:notifyItems){
					// Each item resolves and notifies its own users with its own message types. A
					// user matched by two items is recorded and messaged twice, since nothing here
					// removes duplicates.
					queryUser(vars,userQueryPlugin, variables,bpmOperNotifyRecerPoList, notifyItem,notifyItem.getMessageTypes(),notifyPo);
				}
			}
		}
		notifyPo.setBpmOperNotifyRecerPoList(bpmOperNotifyRecerPoList);
	}

	/**
	 * Resolves the users of one notify item through the helper bean, using the item's assignment
	 * rules and the engine variables. It records one receiver entry per user and then sends to
	 * those users on the item's message types.
	 */
	@SuppressWarnings("unchecked")
	private static void queryUser(Map<String, Object> vars,IBpmUserCalcPlugin userQueryPlugin,
								  Map<String, Object> variables,List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList,NotifyItem notifyItem,String notifyType,BpmOperNotifyPo notifyPo) {
		//读取规则
		List<UserAssignRule> userAssignRules =null;
		List<Map<String, String>> userList=null;

    	//多人
		userAssignRules=notifyItem.getUserAssignRules();
		IUserPluginQueryHelper userQueryPluginHelper= AppUtil.getBean(IUserPluginQueryHelper.class);
		userList= userQueryPluginHelper.queryUser(userQueryPlugin,  userAssignRules, variables);
		setNotifyRecr(bpmOperNotifyRecerPoList, userList);
		notify(notifyType,userList,notifyPo,vars);
	}

	/**
	 * Sends notifyPo's prepared title and content on each channel; the filtered variables are
	 * passed along as well.
	 */
	private static void notify(String notifyType, List<Map<String, String>> userList,BpmOperNotifyPo notifyPo,Map<String,Object> vars) {
		Map<String,Object> vars0  = new HashMap<>();
		varsFilter(vars, vars0);

		String[] aryType = notifyType.split(",");
		//默认使用html内容
		String content = notifyPo.getNotifyHtmlContent();
		for(String type : aryType){
			List<String> receiverStr =new ArrayList<String>();
			// User ids are the default receivers; they are kept for inner messages and for any
			// type not matched below.
			identitys(receiverStr,userList);
			//手机短信
			if(MessageType.SMS.value().equals(type)){
				content = notifyPo.getNotifyContent();
				List<String> receiverSms =new ArrayList<>();
				identitysSMS(receiverSms,userList);
				if(BeanUtils.isNotEmpty(receiverSms)){
					receiverStr=receiverSms;
				}else {
					// SMS is skipped only when no user has a non-blank mobile.
					continue;
				}
			}
			if (MessageType.MAIL.value().equals(type)) {
				content = notifyPo.getNotifyContent();
				List<String> receiverMail = new ArrayList<>();
				identitysEmail(receiverMail,userList);
				// The template key is BPM_CARBON_COPY only when notifyPo's type is "cc"; otherwise
				// it is null. The notifier id is sent with a null sender name.
				MessageQueueProductorUtil.send(notifyPo.getNotifier(), null, type, receiverMail, null, notifyPo.getNotifyTitle(), content, ContentType.getByMessageType(type).name(),"cc".equals(notifyPo.getNotifyType())?TemplateType.BPM_CARBON_COPY.getKey():null, vars0);
			}else {
				if (MessageType.WECHAT.value().equals(type)) {
					content = notifyPo.getNotifyContent();
					List<String> receiverWechat = new ArrayList<>();
					identitysWechat(receiverWechat,userList);
					receiverStr=receiverWechat;
				}
				if (MessageType.DINGTALK.value().equals(type)) {
					content = notifyPo.getNotifyContent();
					List<String> receiverDingTalk = new ArrayList<>();
					identitysDingTalk(receiverDingTalk,userList);
					receiverStr=receiverDingTalk;
				}
				MessageQueueProductorUtil.send(notifyPo.getNotifier(), null, type, receiverStr, null, notifyPo.getNotifyTitle(), content, ContentType.getByMessageType(type).name(),"cc".equals(notifyPo.getNotifyType())?TemplateType.BPM_CARBON_COPY.getKey():null, vars0);
			}
		}
	}


	/**
	 * Creates one unread ("N") receiver record per user map, taking the receiver id from the "id"
	 * entry. An empty or null user list adds nothing.
	 */
	private static void setNotifyRecr(List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList,List<Map<String, String>> userList) {
		if(BeanUtils.isEmpty(userList)){
			return;
		}
		BpmOperNotifyRecerPo bpmOperNotifyRecerPo=null;
		for(Map<String, String> userMap:userList){
			bpmOperNotifyRecerPo=new BpmOperNotifyRecerPo();
			bpmOperNotifyRecerPo.setIsRead("N");
			bpmOperNotifyRecerPo.setReceiverId(userMap.get("id"));
			bpmOperNotifyRecerPoList.add(bpmOperNotifyRecerPo);
		}

	}
	/**
     * 构建抄送通知对象
     *
     * @param instance
     * @param nodeId
     * @param vars
     * @param cmd
     * @param templateType
     * @return
     */
    public static BpmOperNotifyPo buildNotifyPo(BpmInstPo instance, String nodeId, Map<String, Object> vars, TaskFinishCmd cmd,TemplateType templateType) {
        // Writes subject, cause, instance id, base URL, access token, system id and tenant id into
        // the caller's vars map, so the caller sees these entries afterwards. The notifier is the
        // instance creator and the type is fixed to "cc".
        String bpmnInstId = instance.getBpmnInstId();
        String procDefId = instance.getProcDefId();
        String procInstId = instance.getId();
        String bpmnDefId = instance.getBpmnDefId();
        String notifier = instance.getCreateBy();
        String notifyType = "cc";
		String notifyTitle = instance.getSubject();
		String notifyContent = null;
		String notifyHtmlContent =null;

		vars.put(TemplateVar.INST_SUBJECT.getKey(),instance.getSubject());
		vars.put(TemplateVar.CAUSE.getKey(),cmd.getApprovalOpinion());
        vars.put(TemplateVar.INST_ID.getKey(), instance.getId());
        vars.put(TemplateVar.BASE_URL.getKey(), AppUtil.getProperty(TemplateVar.BASE_URL.getKey()));
        vars.put(TemplateVar.ACCESS_TOKEN.getKey(), ContextUtil.getCurrentAccessToken());
        vars.put(TemplateVar.SYSTEM_ID.getKey(), ContextUtil.getCurrentSystemId());
		vars.put(TemplateVar.TENANT_ID.getKey(), TenantContext.getCurrentTenantId());
		try {
			// The title starts as the instance subject, but getTitle overwrites it with null when
			// no default template exists. Template and IO errors are ignored and keep whatever was
			// already assigned, while a failed template lookup still throws.
			notifyTitle = getTitle(templateType.getKey(),vars);
			notifyContent = getText(templateType.getKey(),vars);
			notifyHtmlContent = getHtml(templateType.getKey(),vars);
		} catch ( TemplateException | IOException e) {

		}
		BpmOperNotifyPo notifyPo=new BpmOperNotifyPo(bpmnDefId, bpmnInstId, procDefId, procInstId,nodeId,notifier,notifyTitle,notifyType,notifyContent,notifyHtmlContent);
		return notifyPo;
	}

	/**
	 * 构建抄送通知对象
	 *
	 * @param instance
	 * @param nodeId
	 * @param vars
	 * @param approvalOpinion
	 * @param templateType
	 * @return
	 */
	public static BpmOperNotifyPo buildNotifyPo(BpmInstPo instance, String nodeId, Map<String, Object> vars, String approvalOpinion,TemplateType templateType) {
		// Same as the TaskFinishCmd overload, except that the cause variable comes straight from
		// approvalOpinion instead of the command.
		String bpmnInstId = instance.getBpmnInstId();
		String procDefId = instance.getProcDefId();
		String procInstId = instance.getId();
		String bpmnDefId = instance.getBpmnDefId();
		String notifier = instance.getCreateBy();
		String notifyType = "cc";
		String notifyTitle = instance.getSubject();
		String notifyContent = null;
		String notifyHtmlContent =null;

		vars.put(TemplateVar.INST_SUBJECT.getKey(),instance.getSubject());
		vars.put(TemplateVar.CAUSE.getKey(),approvalOpinion);
		vars.put(TemplateVar.INST_ID.getKey(), instance.getId());
		vars.put(TemplateVar.BASE_URL.getKey(), AppUtil.getProperty(TemplateVar.BASE_URL.getKey()));
		vars.put(TemplateVar.ACCESS_TOKEN.getKey(), ContextUtil.getCurrentAccessToken());
		vars.put(TemplateVar.SYSTEM_ID.getKey(), ContextUtil.getCurrentSystemId());
		vars.put(TemplateVar.TENANT_ID.getKey(), TenantContext.getCurrentTenantId());
		try {
			notifyTitle = getTitle(templateType.getKey(),vars);
			notifyContent = getText(templateType.getKey(),vars);
			notifyHtmlContent = getHtml(templateType.getKey(),vars);
		} catch ( TemplateException | IOException e) {

		}
		BpmOperNotifyPo notifyPo=new BpmOperNotifyPo(bpmnDefId, bpmnInstId, procDefId, procInstId,nodeId,notifier,notifyTitle,notifyType,notifyContent,notifyHtmlContent);
		return notifyPo;
	}
    /**
     * Produces a JSON array with one {"type","title"} object for each MessageType constant, in the
     * enum's declaration order.
     */
    public static String buildMessageTypeListString() {
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        for(MessageType messageType: MessageType.values()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", messageType.value());
            map.put("title", messageType.text());
            mapList.add(map);
        }
        return JacksonUtil.toJsonString(mapList);
    }

	/**
	 * A blank type list sends nothing. Otherwise the circulation record supplies the sender,
	 * title, both content forms and the template key, which is its notify type.
	 */
	public static void notifyBpmCirculate(BpmCirculatePo bpmCirculatePo,String sendNotifyType,Map<String,Map<String, String>> userMap,Map<String,Object> vars) {

		if (StringUtil.isBlank(sendNotifyType)) {
			return;
		}
		String sendId=bpmCirculatePo.getNotifier();
		String notifyHtmlContent=bpmCirculatePo.getNotifyHtmlContent();
		String notifyTitle=bpmCirculatePo.getNotifyTitle();
		String notifyContent=bpmCirculatePo.getNotifyContent();
		String typeKey = bpmCirculatePo.getNotifyType();
		sendMessageTransferInAdvance(sendNotifyType, userMap, vars, sendId, notifyHtmlContent, notifyContent, notifyTitle,typeKey);
	}
	/**
	 * Same sending path as notifyBpmCirculate, but every value is supplied by the caller instead
	 * of being read from a record.
	 */
	public static void notifyUserHandover(String sendNotifyType,Map<String,Map<String, String>> userMap,Map<String,Object> vars,String sendId, String notifyHtmlContent,String notifyContent,String notifyTitle,String typeKey) {

		if (StringUtil.isBlank(sendNotifyType)) {
			return;
		}
		sendMessageTransferInAdvance(sendNotifyType, userMap, vars, sendId, notifyHtmlContent, notifyContent, notifyTitle,typeKey);
	}

	/**
	 * Looks up the sender employee so that its name can go with every message. Only the values of
	 * userMap are used as receivers; its keys are ignored.
	 */
	private static void sendMessageTransferInAdvance(String sendNotifyType, Map<String, Map<String, String>> userMap, Map<String, Object> vars, String sendId, String notifyHtmlContent, String notifyContent, String notifyTitle,String typeKey) {
		PartyEmployeePo sendEmployee=PartyUtil.getEmployee(sendId);
		List<Map<String, String>> userList=new ArrayList<Map<String, String>>(userMap.values());
		//默认使用html内容
		String content = notifyHtmlContent;

		Map<String,Object> vars0  = new HashMap<>();
		varsFilter(vars, vars0);

		String[] aryType = sendNotifyType.split(",");
		// Uses the same per-channel rules as the process path: HTML content by default, plain
		// content once SMS, MAIL, WECHAT or DINGTALK is reached, and SMS skipped when there are no
		// mobiles.
		for(String type : aryType){
			List<String> receiverStr =new ArrayList<String>();
			identitys(receiverStr,userList);
			//手机短信
			if(MessageType.SMS.value().equals(type)){
				content = notifyContent;
				List<String> receiverSms =new ArrayList<>();
				identitysSMS(receiverSms,userList);
				if(BeanUtils.isNotEmpty(receiverSms)){
					receiverStr=receiverSms;
				}else {
					continue;
				}
			}
			if (MessageType.MAIL.value().equals(type)) {
				content = notifyContent;
				List<String> receiverMail = new ArrayList<>();
				identitysEmail(receiverMail,userList);
				MessageQueueProductorUtil.send(sendId, sendEmployee.getName(), type, receiverMail, null, notifyTitle, content, ContentType.getByMessageType(type).name(),typeKey,vars0);
			}else {
				if (MessageType.WECHAT.value().equals(type)) {
					content = notifyContent;
					List<String> receiverWechat = new ArrayList<>();
					identitysWechat(receiverWechat,userList);
					receiverStr=receiverWechat;
				}
				if (MessageType.DINGTALK.value().equals(type)) {
					content = notifyContent;
					List<String> receiverDingTalk = new ArrayList<>();
					identitysDingTalk(receiverDingTalk,userList);
					receiverStr=receiverDingTalk;
				}
				MessageQueueProductorUtil.send(sendId, sendEmployee.getName(), type, receiverStr, null, notifyTitle, content, ContentType.getByMessageType(type).name(),typeKey,vars0);
			}
		}
	}

	/**
	 * Copies every entry except keys starting with "assignee", "processInstanceFunction" or
	 * "signUsers_". Unlike sendMsg's whitelist, this keeps context values such as access token and
	 * tenant id. A null vars leaves the target map empty.
	 */
	private static void varsFilter(Map<String, Object> vars, Map<String, Object> vars0) {
		if (vars != null) {
			Iterator<Entry<String, Object>> it = vars.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, Object> entry = it.next();
				if (!entry.getKey().startsWith("assignee") && !entry.getKey().startsWith("assignee_") && !entry.getKey().startsWith("processInstanceFunction") && !entry.getKey().startsWith("signUsers_")) {
					vars0.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}
}
