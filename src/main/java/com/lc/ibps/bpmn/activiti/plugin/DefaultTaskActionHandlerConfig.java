/*
 * Keeps a fixed registry of task actions keyed by action name, built once in the constructor and
 * only read afterwards. Each entry records the action type, the node kind it applies to, a
 * description, whether it supports scripts, and an optional handler class. Callers can list every
 * definition, look one up by name, or ask for the handler. The handler is fetched from the Spring
 * context by its class at call time rather than injected. Actions with no handler class, such as
 * print or lock, have only a definition and yield a null handler.
 */
package com.lc.ibps.bpmn.activiti.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;
import com.lc.ibps.bpmn.handler.userTask.TaskActionAgreeHandler;
import com.lc.ibps.bpmn.handler.userTask.TaskActionCirculateHandler;
import com.lc.ibps.bpmn.handler.userTask.TaskActionDelegateHandler;
import com.lc.ibps.bpmn.handler.userTask.TaskActionDoEndProcessHandler;
import com.lc.ibps.bpmn.handler.userTask.TaskActionRejectHandler;
import com.lc.ibps.bpmn.handler.userTask.TaskActionRevokeHandler;

/**
 * 任务处理器配置（bean taskActionHandlerConfig）：BpmButtonConfig 中的每个动作名称（按钮别名）对应一个注册定义，
 * 有处理器的动作按处理器类从容器中取处理器 bean（延迟取，避免与处理器之间的循环依赖）。
 * 只用于界面的按钮（保存、锁定、打印……）没有处理器。
 */
@Service("taskActionHandlerConfig")
public class DefaultTaskActionHandlerConfig implements TaskActionHandlerConfig, ApplicationContextAware {

	/**
	 * Support-type values stored on each definition: in the constructor, start marks start-node
	 * actions, both marks actions for ordinary and sign tasks, signtask marks those only for sign
	 * tasks, and all marks those for every node.
	 */
	public static final String SUPPORT_START = "start";
	public static final String SUPPORT_USERTASK = "usertask";
	public static final String SUPPORT_SIGNTASK = "signtask";
	public static final String SUPPORT_BOTH = "both";
	public static final String SUPPORT_ALL = "all";

	/**
	 * Insertion-ordered, so getAllActionHandlerDefList returns actions in constructor order; it is
	 * written only through add during construction.
	 */
	private final Map<String, TaskActionHandlerDefine> defineMap = new LinkedHashMap<String, TaskActionHandlerDefine>();

	private ApplicationContext applicationContext;

	/**
	 * Registration order here is the order callers see in the full list. Several names share a
	 * handler class: agree, oppose and abandon all map to TaskActionAgreeHandler, and the three
	 * reject variants map to TaskActionRejectHandler. As a result, getTaskActionHandler looks up
	 * the same class for each of those names.
	 */
	public DefaultTaskActionHandlerConfig() {
		// 发起节点
		add("startFlow", ActionType.CUSTOM, SUPPORT_START, "启动", false, null);
		add("saveDraft", ActionType.CUSTOM, SUPPORT_START, "保存草稿", false, null);
		// 任务节点（普通任务与会签任务）
		add("save", ActionType.CUSTOM, SUPPORT_BOTH, "保存", false, null);
		add("agree", ActionType.APPROVE, SUPPORT_BOTH, "同意", true, TaskActionAgreeHandler.class);
		add("oppose", ActionType.APPROVE, SUPPORT_BOTH, "反对", true, TaskActionAgreeHandler.class);
		add("abandon", ActionType.APPROVE, SUPPORT_SIGNTASK, "弃权", true, TaskActionAgreeHandler.class);
		add("reject", ActionType.REJECT, SUPPORT_BOTH, "驳回", true, TaskActionRejectHandler.class);
		add("rejectToStart", ActionType.REJECT_TO_START, SUPPORT_BOTH, "驳回发起人", true, TaskActionRejectHandler.class);
		add("rejectToPrevious", ActionType.REJECT_TO_PREVIOUS, SUPPORT_BOTH, "驳回上一步", true, TaskActionRejectHandler.class);
		add("revoke", ActionType.REVOKE, SUPPORT_BOTH, "撤回", false, TaskActionRevokeHandler.class);
		add("delegate", ActionType.DELEGATE, SUPPORT_BOTH, "转办", true, TaskActionDelegateHandler.class);
		add("circulate", ActionType.CIRCULATE, SUPPORT_BOTH, "传阅", false, TaskActionCirculateHandler.class);
		add("addSign", ActionType.ADD_SIGN, SUPPORT_SIGNTASK, "补签", false, null);
		add("endProcess", ActionType.END_PROCESS, SUPPORT_BOTH, "终止流程", true, TaskActionDoEndProcessHandler.class);
		add("lock", ActionType.LOCK, SUPPORT_BOTH, "锁定", false, null);
		// unlock and forceUnlock reuse the LOCK action type, so the action type alone does not
		// separate them from lock; the name is the distinguishing key.
		add("unlock", ActionType.LOCK, SUPPORT_BOTH, "解锁", false, null);
		add("forceUnlock", ActionType.LOCK, SUPPORT_BOTH, "强制解锁", false, null);
		add("suspendProcess", ActionType.SUSPEND, SUPPORT_BOTH, "挂起", false, null);
		add("recoverProcess", ActionType.RECOVER, SUPPORT_BOTH, "恢复", false, null);
		add("approvalHistory", ActionType.CUSTOM, SUPPORT_BOTH, "审批历史", false, null);
		// 所有节点
		add("flowImage", ActionType.CUSTOM, SUPPORT_ALL, "流程图", false, null);
		add("print", ActionType.CUSTOM, SUPPORT_ALL, "打印", false, null);
		add("custom", ActionType.CUSTOM, SUPPORT_ALL, "自定义", true, null);
	}

	/**
	 * Putting an existing name again replaces its definition but keeps its original position in
	 * the map order.
	 */
	private void add(String name, ActionType actionType, String supportType, String description, boolean supportScript,
			Class<? extends ITaskActionHandler> handlerClass) {
		defineMap.put(name, new TaskActionHandlerDefine(name, actionType, supportType, description, supportScript, handlerClass));
	}

	/**
	 * Only stored here; until Spring calls this, getTaskActionHandler returns null for every name.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public List<? extends ITaskActionHandlerDefine> getAllActionHandlerDefList() {
		return Collections.unmodifiableList(new ArrayList<TaskActionHandlerDefine>(defineMap.values()));
	}

	/**
	 * Returns null for a null or unknown name, for a definition without a handler class, when no
	 * context is set yet, or when the bean lookup throws (for example, no bean or several beans of
	 * that class). Example: "reject" yields the TaskActionRejectHandler bean, while "print" yields
	 * null.
	 */
	@Override
	public ITaskActionHandler getTaskActionHandler(String actionName) {
		TaskActionHandlerDefine def = actionName == null ? null : defineMap.get(actionName);
		if (def == null || def.getHandlerClass() == null || applicationContext == null) {
			return null;
		}
		// The lookup happens on each call, so handler beans need not exist when this config is
		// created.
		try {
			return applicationContext.getBean(def.getHandlerClass());
		} catch (BeansException e) {
			return null;
		}
	}

	@Override
	public ITaskActionHandlerDefine getTaskActionHandlerDef(String actionName) {
		return actionName == null ? null : defineMap.get(actionName);
	}

}
