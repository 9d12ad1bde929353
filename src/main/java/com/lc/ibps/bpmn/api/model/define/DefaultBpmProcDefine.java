/*
 * A mutable node model of one process definition, filled in through its setters and
 * addBpmNodeDefine. getStartEvent and getEndEvents scan only the top-level node list by type.
 * getNode also searches embedded sub-processes by recursing into the child definition of each
 * SubProcNodeDefine. A nested definition points back to its enclosing one through the parent
 * reference.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;

/**
 * 流程定义节点模型的默认实现（定义读取器解析引擎 BPMN 后填充）。
 *
 * @param <T> 扩展定义类型
 */
@SuppressWarnings("rawtypes")
public class DefaultBpmProcDefine<T extends IBpmProcExtendDefine> implements IBpmProcDefine<T> {

	private static final long serialVersionUID = 1L;

	private String procDefineId;
	private String procDefineKey;
	private String procDefineName;
	/**
	 * Starts empty so that addBpmNodeDefine works without setup; the getter returns this live
	 * list, and setBpmNodeDefineList replaces it entirely.
	 */
	private List<IBpmNodeDefine> bpmNodeDefineList = new ArrayList<IBpmNodeDefine>();
	private T bpmProcExtendDefine;
	private IBpmProcDefine parentBpmProcDefine;

	@Override
	public String getProcDefineId() {
		return procDefineId;
	}

	public void setProcDefineId(String procDefineId) {
		this.procDefineId = procDefineId;
	}

	@Override
	public String getProcDefineKey() {
		return procDefineKey;
	}

	public void setProcDefineKey(String procDefineKey) {
		this.procDefineKey = procDefineKey;
	}

	@Override
	public String getProcDefineName() {
		return procDefineName;
	}

	public void setProcDefineName(String procDefineName) {
		this.procDefineName = procDefineName;
	}

	@Override
	public List<IBpmNodeDefine> getBpmNodeDefineList() {
		return bpmNodeDefineList;
	}

	public void setBpmNodeDefineList(List<IBpmNodeDefine> bpmNodeDefineList) {
		this.bpmNodeDefineList = bpmNodeDefineList;
	}

	public void addBpmNodeDefine(IBpmNodeDefine node) {
		bpmNodeDefineList.add(node);
	}

	/**
	 * 本定义（不含内嵌子流程内部）的开始节点，没有返回null。
	 */
	@Override
	public IBpmNodeDefine getStartEvent() {
		for (IBpmNodeDefine node : bpmNodeDefineList) {
			// Only the first start node in list order is returned, and a node with a null type
			// never matches.
			if (NodeType.START.equals(node.getType())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * 本定义（不含内嵌子流程内部）的结束节点。
	 */
	@Override
	public List<IBpmNodeDefine> getEndEvents() {
		// A new list is built on each call; it is empty when the top level has no end node.
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : bpmNodeDefineList) {
			if (NodeType.END.equals(node.getType())) {
				list.add(node);
			}
		}
		return list;
	}

	@Override
	public T getBpmProcExtendDefine() {
		return bpmProcExtendDefine;
	}

	public void setBpmProcExtendDefine(T bpmProcExtendDefine) {
		this.bpmProcExtendDefine = bpmProcExtendDefine;
	}

	@Override
	public IBpmProcDefine getParentBpmProcDefine() {
		return parentBpmProcDefine;
	}

	public void setParentBpmProcDefine(IBpmProcDefine parentBpmProcDefine) {
		this.parentBpmProcDefine = parentBpmProcDefine;
	}

	/**
	 * 按节点ID 查找节点（含内嵌子流程内部节点），找不到返回null。
	 */
	public IBpmNodeDefine getNode(String nodeId) {
		return findNode(bpmNodeDefineList, nodeId);
	}

	private static IBpmNodeDefine findNode(List<IBpmNodeDefine> nodes, String nodeId) {
		// A null id gives null, and so does a child definition whose node list is null.
		if (nodes == null || nodeId == null) {
			return null;
		}
		// All nodes at this level are checked before any sub-process is entered, so an id found
		// here wins over the same id nested deeper.
		for (IBpmNodeDefine node : nodes) {
			if (nodeId.equals(node.getNodeId())) {
				return node;
			}
		}
		// Sub-processes are searched one by one in list order and each is searched fully, so a
		// match inside the first sub-process, however deep, wins over a match inside the second.
		for (IBpmNodeDefine node : nodes) {
			if (node instanceof SubProcNodeDefine) {
				IBpmProcDefine<IBpmProcExtendDefine> child = ((SubProcNodeDefine) node).getBpmChildProcDefine();
				// A sub-process node without a child definition is skipped rather than ending the
				// search.
				if (child != null) {
					IBpmNodeDefine found = findNode(child.getBpmNodeDefineList(), nodeId);
					if (found != null) {
						return found;
					}
				}
			}
		}
		return null;
	}
}
