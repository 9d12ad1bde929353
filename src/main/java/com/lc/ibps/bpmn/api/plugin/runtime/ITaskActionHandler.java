package com.lc.ibps.bpmn.api.plugin.runtime;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

/**
 * 任务处理器：执行任务的一个动作（同意、撤回、转办……）。
 *
 */
public interface ITaskActionHandler {

	/**
	 * 处理器的动作类型。
	 *
	 * @return ActionType
	 */
	ActionType getActionType();

	/**
	 * 执行动作。
	 *
	 * @param pluginSession 会话（任务、任务完成命令）
	 * @param pluginDefine 注册定义
	 * @return 是否成功
	 */
	Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine);

}
