package com.lc.ibps.bpmn.api.plugin.define;

import com.lc.ibps.bpmn.api.constant.ActionType;

/**
 * 任务处理器注册定义（一个动作名称对应一个处理器）。
 *
 */
public interface ITaskActionHandlerDefine {

	/**
	 * 动作名称，与按钮的别名一致（如 agree、oppose、revoke）。
	 *
	 * @return 名称
	 */
	String getName();

	/**
	 * 动作类型。
	 *
	 * @return ActionType
	 */
	ActionType getActionType();

	/**
	 * 支持的节点类型：start、usertask、signtask、both、all。
	 *
	 * @return 支持类型
	 */
	String getSupportType();

	/**
	 * 描述（国际化的键）。
	 *
	 * @return 描述
	 */
	String getDescription();

	/**
	 * 是否支持前置、后置脚本。
	 *
	 * @return 是否支持
	 */
	boolean isSupportScript();

}
