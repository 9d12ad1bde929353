/*
 * Maps BPMN element local names to Chinese display labels, with fromKey looking a constant up by
 * element name.
 */
package com.lc.ibps.bpmn.activiti.def.graph.draw.bpmn;

/**
 * BPMN 图形元素类型（元素名）
 */
public enum BPMNShapType {

	START_EVENT("startEvent", "开始事件"),
	END_EVENT("endEvent", "结束事件"),
	USER_TASK("userTask", "用户任务"),
	SCRIPT_TASK("scriptTask", "脚本任务"),
	SERVICE_TASK("serviceTask", "服务任务"),
	SEND_TASK("sendTask", "发送任务"),
	RECEIVE_TASK("receiveTask", "接收任务"),
	EXCLUSIVE_GATEWAY("exclusiveGateway", "排他网关"),
	PARALLEL_GATEWAY("parallelGateway", "并行网关"),
	INCLUSIVE_GATEWAY("inclusiveGateway", "包容网关"),
	SUB_PROCESS("subProcess", "内嵌子流程"),
	CALL_ACTIVITY("callActivity", "外部子流程"),
	SEQUENCE_FLOW("sequenceFlow", "连线");

	private final String key;
	private final String label;

	BPMNShapType(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Case-sensitive match on the element name. A null or unlisted name gives null; for example
	 * "task" is not a constant here.
	 */
	public static BPMNShapType fromKey(String key) {
		for (BPMNShapType type : values()) {
			if (type.key.equals(key)) {
				return type;
			}
		}
		return null;
	}
}
