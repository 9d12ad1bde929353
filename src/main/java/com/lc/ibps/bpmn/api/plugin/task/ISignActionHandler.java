package com.lc.ibps.bpmn.api.plugin.task;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 会签处理器：按动作类型计算会签节点是否完成。
 *
 */
public interface ISignActionHandler {

	/**
	 * 计算会签结果。
	 *
	 * @param cmd 任务完成命令
	 * @param bpmDelegateExecution 会签子实例的执行
	 * @param userId 当前用户
	 * @return 会签结果
	 */
	SignRes handleByActionType(TaskFinishCmd cmd, BpmDelegateExecution bpmDelegateExecution, String userId);

}
