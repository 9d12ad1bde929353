package com.lc.ibps.bpmn.api.plugin.factory;

import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

/**
 * 插件会话工厂。
 *
 */
public interface BpmPluginSessionFactory {

	/**
	 * 构建任务处理插件会话。
	 *
	 * @param bpmDelegateTask 当前任务（可能为空）
	 * @param taskFinishCmd 任务完成命令
	 * @return TaskActionPluginSession
	 */
	TaskActionPluginSession buildTaskActionPluginSession(BpmDelegateTask bpmDelegateTask, TaskFinishCmd taskFinishCmd);

	/**
	 * 构建人员计算插件会话。
	 *
	 * @param variables 流程变量
	 * @param dataObject 业务数据（可能为空）
	 * @return BpmUserCalcPluginSession
	 */
	BpmUserCalcPluginSession buildBpmUserCalcPluginSession(Map<String, Object> variables, DataObjectModel dataObject);

}
