package com.lc.ibps.bpmn.api.plugin.runtime;

import java.util.List;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;

/**
 * 人员计算插件：按插件定义计算出人员。
 *
 */
public interface IBpmUserCalcPlugin {

	/**
	 * 计算人员。
	 *
	 * @param pluginSession 会话（流程变量、业务数据）
	 * @param pluginDefine 插件定义（人员规则中的一项）
	 * @return 人员列表
	 */
	List<BpmIdentity> execute(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDefine);

}
