package com.lc.ibps.bpmn.api.identity;

import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

/**
 * 按人员规则查询用户（用于通知接收人）。
 */
public interface IUserPluginQueryHelper {

	/**
	 * 用人员计算插件按规则计算用户。
	 *
	 * @param userQueryPlugin 人员计算插件
	 * @param userAssignRules 人员规则
	 * @param variables 流程变量
	 * @return 用户信息列表（id、type、name、mobile、email 等）
	 */
	List<Map<String, String>> queryUser(IBpmUserCalcPlugin userQueryPlugin, List<UserAssignRule> userAssignRules,
			Map<String, Object> variables);
}
