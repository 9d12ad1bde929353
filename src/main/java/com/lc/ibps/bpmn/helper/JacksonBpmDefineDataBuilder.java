/*
 * Turns a process definition into the map the designer reads. The map holds a "global" entry from
 * the global builder and a "nodes" entry that the node builder makes from the definition's node
 * list, starting from an empty list with no parent passed.
 */
package com.lc.ibps.bpmn.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineGlobalBuilder;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineNodeBuilder;

/**
 * 流程定义转换为设计器数据：{global: 全局设置, nodes: 节点设置}
 */
public class JacksonBpmDefineDataBuilder {

	private JacksonBpmDefineDataBuilder() {
	}

	public static Map<String, Object> buildMap(String defId, IBpmProcDefine<IBpmProcExtendDefine> procDef) {
		Map<String, Object> data = new HashMap<String, Object>();
		// A null definition gives an empty map with neither key, not an exception, so callers must
		// allow for both keys being absent.
		if (procDef == null) {
			return data;
		}
		data.put("global", JacksonBpmDefineGlobalBuilder.buildGlobal(procDef));
		List<Map<String, Object>> nodes = JacksonBpmDefineNodeBuilder.buildNodes(defId, procDef.getBpmNodeDefineList(),
				new ArrayList<Map<String, Object>>(), null);
		data.put("nodes", nodes);
		return data;
	}
}
