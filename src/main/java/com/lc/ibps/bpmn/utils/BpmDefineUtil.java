package com.lc.ibps.bpmn.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;

/**
 * 流程定义节点的查找
 */
public class BpmDefineUtil {

	private BpmDefineUtil() {
	}

	/**
	 * 节点之后（越过网关）的第一批任务节点（用户任务、会签任务）；
	 * 内嵌子流程取其开始节点之后的任务
	 */
	public static List<IBpmNodeDefine> getOutgoingTaskNodeList(IBpmNodeDefine nodeDefine) {
		List<IBpmNodeDefine> result = new ArrayList<IBpmNodeDefine>();
		collect(nodeDefine, result, new HashSet<String>());
		return result;
	}

	private static void collect(IBpmNodeDefine node, List<IBpmNodeDefine> result, Set<String> visited) {
		if (node == null || BeanUtils.isEmpty(node.getOutgoingNodeList())) {
			return;
		}
		for (IBpmNodeDefine out : node.getOutgoingNodeList()) {
			if (!visited.add(out.getNodeId())) {
				continue;
			}
			NodeType type = out.getType();
			if (NodeType.USERTASK.equals(type) || NodeType.SIGNTASK.equals(type)) {
				result.add(out);
			} else if (NodeType.SUBPROCESS.equals(type) && out instanceof SubProcNodeDefine
					&& ((SubProcNodeDefine) out).getBpmChildProcDefine() != null
					&& ((SubProcNodeDefine) out).getBpmChildProcDefine().getStartEvent() != null) {
				collect(((SubProcNodeDefine) out).getBpmChildProcDefine().getStartEvent(), result, visited);
			} else if (NodeType.EXCLUSIVEGATEWAY.equals(type) || NodeType.PARALLELGATEWAY.equals(type)
					|| NodeType.INCLUSIVEGATEWAY.equals(type) || NodeType.SUBSTARTGATEWAY.equals(type)
					|| NodeType.SUBENDGATEWAY.equals(type)) {
				collect(out, result, visited);
			}
		}
	}
}
