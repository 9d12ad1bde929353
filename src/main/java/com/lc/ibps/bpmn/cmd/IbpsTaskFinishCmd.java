/*
 * Command object for finishing a task, holding the task id, the action and the approval options.
 * Three lookups are lazy. getActionType derives a type from actionName when none was set.
 * getTransitVars loads the task or its process instance by taskId on first request and caches it,
 * and getInstId takes the instance id from that task. getVar checks transit variables before
 * ordinary variables.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * 完成任务命令。
 * <pre>
 * 调用方设置 taskId、actionName，以及临时变量 bpmTask_（任务）和 processInstance（流程实例）。
 * </pre>
 */
public class IbpsTaskFinishCmd extends BaseActionCmd implements TaskFinishCmd {

	/** 任务ID */
	private String taskId;
	/** 批量办理的任务ID（逗号分隔） */
	private String taskIds;
	/** 动作名 */
	private String actionName;
	/** 动作别名 */
	private String actionAlias;
	/** 指定的动作类型，为空时按动作名查找处理器定义 */
	private ActionType actionType;
	private String approvalOpinion;
	private String backHandMode;
	private String directHandlerSign;
	private String destinationToken;
	/**
	 * Its setter is named setIsInterpose, not setInterpose.
	 */
	private boolean interpose = false;
	private String triggerUsers;
	private String triggerMultiInstance;
	private String signature;
	private boolean superUser = false;
	private boolean skipFormValidation = false;

	public IbpsTaskFinishCmd() {
		super();
	}

	public IbpsTaskFinishCmd(String taskId, String actionName) {
		this();
		this.taskId = taskId;
		this.actionName = actionName;
	}

	@Override
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(String taskIds) {
		this.taskIds = taskIds;
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionAlias() {
		return actionAlias;
	}

	public void setActionAlias(String actionAlias) {
		this.actionAlias = actionAlias;
	}

	/**
	 * 动作类型：已指定时返回指定值；否则取动作名对应的处理器定义（bean taskActionHandlerConfig）的动作类型；
	 * 找不到定义时，按动作名匹配 ActionType 的 key，仍找不到视为审批。
	 */
	@Override
	public ActionType getActionType() {
		// An explicitly set type always wins, and no bean lookup happens.
		if (actionType != null) {
			return actionType;
		}
		// With no type and no action name, this returns null rather than the APPROVE default.
		if (actionName == null) {
			return null;
		}
		// The result is checked with instanceof, so a null or differently typed bean falls through
		// to ActionType.fromKey instead of failing on a cast.
		Object config = AppUtil.getBean("taskActionHandlerConfig");
		if (config instanceof TaskActionHandlerConfig) {
			ITaskActionHandlerDefine def = ((TaskActionHandlerConfig) config).getTaskActionHandlerDef(actionName);
			// A definition without its own action type is treated like no definition.
			if (def != null && def.getActionType() != null) {
				return def.getActionType();
			}
		}
		ActionType type = ActionType.fromKey(actionName);
		// Example: an action name with no handler definition and no matching key resolves to
		// APPROVE.
		return type == null ? ActionType.APPROVE : type;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	@Override
	public String getApprovalOpinion() {
		return approvalOpinion;
	}

	public void setApprovalOpinion(String approvalOpinion) {
		this.approvalOpinion = approvalOpinion;
	}

	@Override
	public String getBackHandMode() {
		return backHandMode;
	}

	public void setBackHandMode(String backHandMode) {
		this.backHandMode = backHandMode;
	}

	@Override
	public String getDirectHandlerSign() {
		return directHandlerSign;
	}

	public void setDirectHandlerSign(String directHandlerSign) {
		this.directHandlerSign = directHandlerSign;
	}

	public String getDestinationToken() {
		return destinationToken;
	}

	public void setDestinationToken(String destinationToken) {
		this.destinationToken = destinationToken;
	}

	@Override
	public boolean isInterpose() {
		return interpose;
	}

	public void setIsInterpose(boolean interpose) {
		this.interpose = interpose;
	}

	@Override
	public String getTriggerUsers() {
		return triggerUsers;
	}

	public void setTriggerUsers(String triggerUsers) {
		this.triggerUsers = triggerUsers;
	}

	@Override
	public String getTriggerMultiInstance() {
		return triggerMultiInstance;
	}

	public void setTriggerMultiInstance(String triggerMultiInstance) {
		this.triggerMultiInstance = triggerMultiInstance;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public boolean isSuperUser() {
		return superUser;
	}

	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}

	public boolean isSkipFormValidation() {
		return skipFormValidation;
	}

	public void setSkipFormValidation(boolean skipFormValidation) {
		this.skipFormValidation = skipFormValidation;
	}

	/** the task's instance when the caller gave only the task id (timer jobs) */
	@Override
	public String getInstId() {
		// The task is fetched only while no instance id is set; once setInstId stores it, later
		// calls skip the lookup.
		Object task = super.getInstId() == null ? getTransitVars("bpmTask_") : null;
		if (task instanceof IBpmTask) {
			setInstId(((IBpmTask) task).getProcInstId());
		}
		return super.getInstId();
	}

	/** bpmTask_ and processInstance, read for the task id when the caller did not set them */
	@Override
	public Object getTransitVars(String name) {
		Object value = super.getTransitVars(name);
		// Only bpmTask_ and processInstance are loaded on demand, and only when taskId is set; any
		// other missing name stays null.
		if (value == null && taskId != null && ("bpmTask_".equals(name) || "processInstance".equals(name))) {
			BpmTaskPo task = AppUtil.getBean(BpmTaskRepository.class).get(taskId);
			// For processInstance the task is read from BpmTaskRepository again even if bpmTask_
			// is cached. A missing task yields null for both names, which also keeps getProcInstId
			// from being called on null.
			value = task == null || "bpmTask_".equals(name) ? task : AppUtil.getBean(BpmInstRepository.class).get(task.getProcInstId());
			if (value != null) {
				// Only non-null results are cached, so a task that does not exist is queried again
				// on every call.
				addTransitVars(name, value);
			}
		}
		return value;
	}

	@Override
	public Object getVar(String name) {
		// Transit variables, including the lazily loaded task and instance, take precedence over a
		// variable with the same name.
		Object value = getTransitVars(name);
		if (value == null) {
			value = getVariable(name);
		}
		return value;
	}
}
