package com.lc.ibps.bpmn.strategy.action.setting;

import java.util.Map;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

/**
 * 节点动作设置的执行策略，bean 名为 &lt;mode&gt;BpmActionSettingStrategy
 */
public interface BpmActionSettingStrategy {

	/**
	 * 执行一条动作设置
	 */
	void execute(ActionCmd cmd, BpmDefineActionSettingPo setting, IBpmNodeDefine nodeDef, BpmVariable delegateTask);

	/**
	 * 按解析后的设置目标执行
	 */
	void execute(ActionCmd cmd, Map<String, Object> target, IBpmNodeDefine nodeDef, BpmVariable delegateTask);
}
