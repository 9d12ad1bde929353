package com.lc.ibps.bpmn.utils;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.helper.BpmButtonConfig;

/**
 * 任务可用的按钮：节点配置的按钮，未配置时取节点类型的默认按钮
 */
public class BpmButtonUtil {

	private BpmButtonUtil() {
	}

	public static List<Button> getButtons(IBpmNodeDefine nodeDefine, IBpmTask task, String userId, List<String> groupIds) {
		List<Button> buttons = new ArrayList<Button>();
		if (nodeDefine == null) {
			return buttons;
		}
		if (BeanUtils.isNotEmpty(nodeDefine.getButtonList())) {
			buttons.addAll(nodeDefine.getButtonList());
			return buttons;
		}
		NodeType type = nodeDefine.getType();
		if (type != null) {
			buttons.addAll(BpmButtonConfig.getButtons(type, true));
		}
		return buttons;
	}
}
