/*
 * Builds the two kinds of session object that plugins receive. One kind wraps the engine task and
 * its finish command for task-action plugins. The other wraps process variables and business data
 * for user-calculation plugins. The factory keeps no state, and each call returns a new session.
 */
package com.lc.ibps.bpmn.activiti.plugin;

import java.util.Map;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

/**
 * 插件会话工厂。
 */
@Service
public class DefaultBpmPluginSessionFactory implements BpmPluginSessionFactory {

	@Override
	public TaskActionPluginSession buildTaskActionPluginSession(BpmDelegateTask bpmDelegateTask, TaskFinishCmd taskFinishCmd) {
		return new DefaultTaskActionPluginSession(bpmDelegateTask, taskFinishCmd);
	}

	@Override
	public BpmUserCalcPluginSession buildBpmUserCalcPluginSession(Map<String, Object> variables, DataObjectModel dataObject) {
		// A null variables map becomes an empty map inside the session; the data object is stored
		// as given.
		return new DefaultBpmUserCalcPluginSession(variables, dataObject);
	}

}
