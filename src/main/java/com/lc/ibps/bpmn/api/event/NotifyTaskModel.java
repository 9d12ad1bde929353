/*
 * Bundles a task's details, its notification recipients and the template variables for
 * TaskNotifyEvent. The factory merges the caller's variables with fixed template keys and reads
 * the current user from BpmnContextUtil, so it must run on a thread that holds the action context.
 * Afterwards, addVars and the setters can change the variables and recipients.
 */
package com.lc.ibps.bpmn.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;

/**
 * 任务通知的数据：任务信息、接收人和模板变量。
 */
public class NotifyTaskModel {

	private String taskId;
	private String bpmnInstId;
	private String procInstId;
	private String subject;
	private String nodeId;
	private String nodeName;
	private String bpmnDefId;
	private ActionType actionType;
	private String actionName;
	private String opinion;
	/** 接收人（id、type、name、mobile、mail 等） */
	private List<Map<String, String>> identitys = new ArrayList<Map<String, String>>();
	/** 模板变量 */
	private Map<String, Object> vars = new HashMap<String, Object>();

	public NotifyTaskModel() {
	}

	public static NotifyTaskModel getNotifyModel(String taskId, String bpmnInstId, String procInstId, String subject,
			String nodeId, String nodeName, String bpmnDefId, Map<String, Object> vars, List<Map<String, String>> identitys,
			ActionType actionType, String actionName, String opinion) {
		NotifyTaskModel model = new NotifyTaskModel();
		model.taskId = taskId;
		model.bpmnInstId = bpmnInstId;
		model.procInstId = procInstId;
		model.subject = subject;
		model.nodeId = nodeId;
		model.nodeName = nodeName;
		model.bpmnDefId = bpmnDefId;
		// Caller variables go in first, so the fixed keys written next overwrite any same-named
		// entry; a caller's "taskId" is replaced by the taskId argument.
		if (vars != null) {
			model.vars.putAll(vars);
		}
		// 模板变量（同 NotifyUtil.addSingNotify）；发送人为本次动作的用户，命令在线程上下文中，建模型时读取
		model.addVars(TemplateVar.TASK_ID.getKey(), taskId)
			.addVars(TemplateVar.TASK_SUBJECT.getKey(), subject)
			.addVars(TemplateVar.INST_SUBJECT.getKey(), subject)
			.addVars(TemplateVar.INST_ID.getKey(), procInstId)
			.addVars(TemplateVar.NODE_NAME.getKey(), nodeName)
			.addVars(TemplateVar.CAUSE.getKey(), opinion);
		// Looks up the command for procInstId or falls back to the thread's current one. Built on
		// a thread without that context, the model has no currentUser or sender variables.
		ActionCmd cmd = BpmnContextUtil.getActionCmd(procInstId);
		if (cmd != null) {
			model.addVars(TemplateVar.CURRENT_USER.getKey(), cmd.getCurUser())
				.addVars(TemplateVar.SENDER.getKey(), cmd.getCurUserName());
		}
		if (identitys != null) {
			// The caller's list is kept by reference, not copied; a null list leaves the empty
			// default.
			model.identitys = identitys;
		}
		model.actionType = actionType;
		model.actionName = actionName;
		model.opinion = opinion;
		return model;
	}

	/**
	 * Returns this so that calls can be chained; it puts into whatever map the vars field
	 * currently holds.
	 */
	public NotifyTaskModel addVars(String key, Object value) {
		vars.put(key, value);
		return this;
	}

	public Map<String, Object> getVars() {
		return vars;
	}

	/**
	 * Replaces the whole map, including the fixed keys the factory wrote.
	 */
	public void setVars(Map<String, Object> vars) {
		this.vars = vars;
	}

	public List<Map<String, String>> getIdentitys() {
		return identitys;
	}

	public void setIdentitys(List<Map<String, String>> identitys) {
		this.identitys = identitys;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public String getSubject() {
		return subject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getActionName() {
		return actionName;
	}

	public String getOpinion() {
		return opinion;
	}
}
