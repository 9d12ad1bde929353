/*
 * Holds the process variables and the business data object that a user-calculation plugin reads;
 * both are fixed at construction and have no setters.
 */
package com.lc.ibps.bpmn.activiti.plugin;

import java.util.HashMap;
import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;

/**
 * 人员计算插件会话：流程变量与业务数据。
 */
public class DefaultBpmUserCalcPluginSession implements BpmUserCalcPluginSession {

	private final Map<String, Object> variables;
	private final DataObjectModel dataObjectModel;

	public DefaultBpmUserCalcPluginSession(Map<String, Object> variables, DataObjectModel dataObjectModel) {
		// Null becomes a new empty map, so getVariables never returns null; a non-null map is kept
		// as the same instance, so changes made through it are seen by the caller.
		this.variables = variables == null ? new HashMap<String, Object>() : variables;
		this.dataObjectModel = dataObjectModel;
	}

	@Override
	public Map<String, Object> getVariables() {
		return variables;
	}

	@Override
	public DataObjectModel getDataObjectModel() {
		return dataObjectModel;
	}

}
