/*
 * Holds one action setting tied to a process definition and node: a type, an action name, a mode,
 * a target and an Integer sn. Setters store values without checks.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程动作定义 IBPS_BPM_DEFINE_ACTION_SETTING 表对象
 * 表：IBPS_BPM_DEFINE_ACTION_SETTING
 * 列：PROC_DEF_ID_, NODE_ID_, TYPE_, ACTION_NAME_, MODE_, TARGET_, SN_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmDefineActionSettingTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String procDefId;
	protected String nodeId;
	/**
	 * type, mode and target are free Strings here, and no allowed values are enforced.
	 */
	protected String type;
	protected String actionName;
	protected String mode;
	protected String target;
	/**
	 * sn is a boxed Integer that is null until set, and unboxing it while unset throws
	 * NullPointerException. Nothing here keeps sn unique per node.
	 */
	protected Integer sn;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
