package com.lc.ibps.bpmn.api.plugin.task;

import java.util.List;

import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;

/**
 * 任务处理器配置（bean 名称 taskActionHandlerConfig）：动作名称到处理器的注册表。
 *
 */
public interface TaskActionHandlerConfig {

	/**
	 * 所有处理器的注册定义。
	 *
	 * @return 定义列表
	 */
	List<? extends ITaskActionHandlerDefine> getAllActionHandlerDefList();

	/**
	 * 按动作名称取处理器。
	 *
	 * @param actionName 动作名称
	 * @return 处理器，没有时为空
	 */
	ITaskActionHandler getTaskActionHandler(String actionName);

	/**
	 * 按动作名称取注册定义。
	 *
	 * @param actionName 动作名称
	 * @return 注册定义，没有时为空
	 */
	ITaskActionHandlerDefine getTaskActionHandlerDef(String actionName);

}
