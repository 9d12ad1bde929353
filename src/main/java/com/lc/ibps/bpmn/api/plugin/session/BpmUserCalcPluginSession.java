package com.lc.ibps.bpmn.api.plugin.session;

import java.util.Map;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
 * 人员计算插件会话。
 *
 */
public interface BpmUserCalcPluginSession {

	/**
	 * 流程变量。
	 *
	 * @return 变量
	 */
	Map<String, Object> getVariables();

	/**
	 * 业务数据（可能为空）。
	 *
	 * @return DataObjectModel
	 */
	DataObjectModel getDataObjectModel();

}
