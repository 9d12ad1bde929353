package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.bpmn.api.constant.ActionType;

/**
 * 完成任务命令。
 */
public interface TaskFinishCmd extends ActionCmd {

	/** 任务ID（与引擎任务ID 相同） */
	String getTaskId();

	/** 动作名（按钮别名，如 agree、oppose、reject） */
	String getActionName();

	/** 动作类型（由动作名对应的处理器定义得到） */
	ActionType getActionType();

	/** 审批意见 */
	String getApprovalOpinion();

	/** 驳回后返回方式 */
	String getBackHandMode();

	/** 会签直接处理标记 */
	String getDirectHandlerSign();

	/** 是否干预（非执行人办理） */
	boolean isInterpose();

	/** 触发的人员 */
	String getTriggerUsers();

	/** 触发的多实例 */
	String getTriggerMultiInstance();

	/** 签章 */
	String getSignature();

	/** 先取临时变量，再取流程变量 */
	Object getVar(String name);
}
