/*
 * Gives each node approval status key a hex colour for drawing the flow diagram. The map is built
 * once in the static block and handed out read-only. Several statuses share one colour, e.g.
 * agree, complete and sign-pass all give #2BBD4D.
 */
package com.lc.ibps.bpmn.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lc.ibps.bpmn.api.constant.NodeStatus;

/**
 * 审批状态对应的流程图颜色
 */
public class FlowStatusColorUtil {

	private static final Map<String, String> STATUS_COLOR_MAP;

	static {
		// A LinkedHashMap keeps insertion order, so iterating the returned map lists statuses in
		// the order they are put below.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(NodeStatus.PENDING.getKey(), "#FF0000");
		map.put(NodeStatus.AGREE.getKey(), "#2BBD4D");
		map.put(NodeStatus.OPPOSE.getKey(), "#0000FF");
		map.put(NodeStatus.ABANDON.getKey(), "#8A8A8A");
		map.put(NodeStatus.REJECT.getKey(), "#EEAF97");
		map.put(NodeStatus.REJECT_TO_PREVIOUS.getKey(), "#EEAF97");
		map.put(NodeStatus.REJECT_TO_START.getKey(), "#EEAF97");
		map.put(NodeStatus.START.getKey(), "#F89800");
		map.put(NodeStatus.COMPLETE.getKey(), "#2BBD4D");
		map.put(NodeStatus.SKIP.getKey(), "#5BC0DE");
		map.put(NodeStatus.MANUAL_END.getKey(), "#F89801");
		map.put(NodeStatus.SIGN_PASS.getKey(), "#2BBD4D");
		map.put(NodeStatus.SIGN_NO_PASS.getKey(), "#0000FF");
		map.put(NodeStatus.AGREE_SIGN_PASS_CANCEL.getKey(), "#2BBD4D");
		map.put(NodeStatus.OPPOSE_SIGN_NOPASS_CANCEL.getKey(), "#0000FF");
		map.put(NodeStatus.CALL_SUB_PROC.getKey(), "#8A2BE2");
		map.put(NodeStatus.AUTOTASK.getKey(), "#5BC0DE");
		map.put(NodeStatus.SHIFT.getKey(), "#FFC0CB");
		map.put(NodeStatus.UNSHIFT.getKey(), "#FFC0CB");
		map.put(NodeStatus.REVOKE.getKey(), "#EEAF97");
		// Through this wrapper, put or remove on the returned map throws
		// UnsupportedOperationException.
		STATUS_COLOR_MAP = Collections.unmodifiableMap(map);
	}

	private FlowStatusColorUtil() {
	}

	/**
	 * Every call returns the same shared instance; get with a key not listed above gives null.
	 */
	public static Map<String, String> getStatusColorMap() {
		return STATUS_COLOR_MAP;
	}
}
