/*
 * Describes one registered task action as a value whose fields are set only by the constructor and
 * have no setters. DefaultTaskActionHandlerConfig creates the instances it exposes and resolves
 * each handler bean from handlerClass.
 */
package com.lc.ibps.bpmn.activiti.plugin;

import java.io.Serializable;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;

/**
 * 任务处理器注册定义：动作名称、动作类型、支持的节点类型、描述（国际化键）、是否支持脚本，及处理器类（没有处理器的按钮为空）。
 */
public class TaskActionHandlerDefine implements ITaskActionHandlerDefine, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private ActionType actionType;
	private String supportType;
	private String description;
	private boolean supportScript;
	private Class<? extends ITaskActionHandler> handlerClass;

	public TaskActionHandlerDefine(String name, ActionType actionType, String supportType, String description,
			boolean supportScript, Class<? extends ITaskActionHandler> handlerClass) {
		this.name = name;
		this.actionType = actionType;
		this.supportType = supportType;
		this.description = description;
		this.supportScript = supportScript;
		this.handlerClass = handlerClass;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ActionType getActionType() {
		return actionType;
	}

	@Override
	public String getSupportType() {
		return supportType;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isSupportScript() {
		return supportScript;
	}

	/**
	 * Not part of ITaskActionHandlerDefine; null means the action has no handler, which makes the
	 * config return a null handler for that name.
	 */
	public Class<? extends ITaskActionHandler> getHandlerClass() {
		return handlerClass;
	}

	@Override
	public String toString() {
		// Shows only the name, action type and support type; the action type prints through its
		// toString, which gives its key, such as approve.
		return "TaskActionHandlerDefine[" + name + ", " + actionType + ", " + supportType + "]";
	}
}
