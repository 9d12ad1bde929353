/*
 * Base for sign action handlers; SignActionHandlerContainer registers each injected subclass under
 * the key of its getActionType, so overriding it changes the lookup key.
 */
package com.lc.ibps.bpmn.handler.signTask;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.task.ISignActionHandler;

/**
 * 会签动作处理器基类，按动作类型注册到 {@link SignActionHandlerContainer}
 */
public abstract class AbstractSignActionHandler implements ISignActionHandler {

	/**
	 * 处理的动作类型，默认审批（同意、反对、弃权）
	 */
	public ActionType getActionType() {
		return ActionType.APPROVE;
	}
}
