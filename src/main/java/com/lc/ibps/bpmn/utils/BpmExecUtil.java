package com.lc.ibps.bpmn.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;

/**
 * 执行堆栈相关的网关计算
 */
public class BpmExecUtil {

	private static final Logger logger = LoggerFactory.getLogger(BpmExecUtil.class);

	private BpmExecUtil() {
	}

	private static IBpmDefineReader reader() {
		return AppUtil.getBean(IBpmDefineReader.class);
	}

	public static boolean isGateway(IBpmNodeDefine node) {
		if (node == null || node.getType() == null) {
			return false;
		}
		NodeType type = node.getType();
		return NodeType.EXCLUSIVEGATEWAY.equals(type) || NodeType.PARALLELGATEWAY.equals(type) || NodeType.INCLUSIVEGATEWAY.equals(type)
				|| NodeType.SUBSTARTGATEWAY.equals(type) || NodeType.SUBENDGATEWAY.equals(type);
	}

	private static boolean isAndOrGateway(String nodeType) {
		return NodeType.PARALLELGATEWAY.getKey().equals(nodeType) || NodeType.INCLUSIVEGATEWAY.getKey().equals(nodeType);
	}

	/**
	 * 从上一执行记录的节点到当前节点之间经过的网关（按流转顺序）
	 */
	public static List<IBpmNodeDefine> getInComeGateways(String procDefId, String nodeId, BpmExecPo parentExec) {
		List<IBpmNodeDefine> result = new ArrayList<IBpmNodeDefine>();
		IBpmNodeDefine node = reader().getNode(procDefId, nodeId);
		if (node == null) {
			return result;
		}
		String parentNodeId = parentExec == null ? null : parentExec.getNodeId();
		List<IBpmNodeDefine> path = new ArrayList<IBpmNodeDefine>();
		if (findGatewayPath(node, parentNodeId, path, new HashSet<String>())) {
			Collections.reverse(path);
			result.addAll(path);
		}
		return result;
	}

	/**
	 * 向前查找只经过网关、到达 parentNodeId（为空时到达任一非网关节点）的路径
	 */
	private static boolean findGatewayPath(IBpmNodeDefine node, String parentNodeId, List<IBpmNodeDefine> path, Set<String> visited) {
		if (BeanUtils.isEmpty(node.getIncomeNodeList())) {
			return false;
		}
		for (IBpmNodeDefine in : node.getIncomeNodeList()) {
			if (parentNodeId != null && parentNodeId.equals(in.getNodeId())) {
				return true;
			}
			if (!isGateway(in)) {
				if (parentNodeId == null) {
					return true;
				}
				continue;
			}
			if (!visited.add(in.getNodeId())) {
				continue;
			}
			path.add(in);
			if (findGatewayPath(in, parentNodeId, path, visited)) {
				return true;
			}
			path.remove(path.size() - 1);
		}
		return false;
	}

	/**
	 * 目标节点与当前节点之间（按定义）是否存在并行/包容网关
	 */
	public static boolean hasMultiGatewayByBetweenNode(BpmExecPo bpmExec, String defId, String targetNodeId, String currentNodeId) {
		IBpmNodeDefine current = reader().getNode(defId, currentNodeId);
		if (current == null) {
			return false;
		}
		Set<String> visited = new HashSet<String>();
		List<IBpmNodeDefine> queue = new ArrayList<IBpmNodeDefine>();
		queue.add(current);
		visited.add(current.getNodeId());
		boolean found = false;
		while (!queue.isEmpty()) {
			IBpmNodeDefine node = queue.remove(0);
			if (BeanUtils.isEmpty(node.getIncomeNodeList())) {
				continue;
			}
			for (IBpmNodeDefine in : node.getIncomeNodeList()) {
				if (in.getNodeId().equals(targetNodeId)) {
					continue;
				}
				if (!visited.add(in.getNodeId())) {
					continue;
				}
				if (in.getType() != null && isAndOrGateway(in.getType().getKey())) {
					found = true;
				}
				queue.add(in);
			}
		}
		return found;
	}

	/**
	 * 实例执行记录中，目标节点之后是否经过并行/包容网关
	 */
	public static boolean hasAndOrGateway(String instId, String targetNodeId, String currentNodeId) {
		BpmExecRepository repository = AppUtil.getBean(BpmExecRepository.class);
		List<String> nodeIds = repository.findBehandNodeIds(null, instId, targetNodeId, false);
		if (BeanUtils.isEmpty(nodeIds)) {
			return false;
		}
		for (String nodeId : nodeIds) {
			if (nodeId.equals(currentNodeId)) {
				continue;
			}
			List<BpmExecPo> execs = repository.findByInstNodeStatus(instId, nodeId, null);
			for (BpmExecPo exec : execs) {
				if (isAndOrGateway(exec.getNodeType())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 驳回后多实例内的执行调整：标准引擎下驳回通过跳转完成，执行树由引擎维护，这里只记录
	 */
	public static void multipleInstancesRejectAdjust(String executionId) {
		if (logger.isDebugEnabled()) {
			logger.debug("reject adjust of execution {} is left to the engine.", executionId);
		}
	}
}
