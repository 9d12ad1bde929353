/*
 * Holds seven process-authorization rights as Y/N strings, each starting at "N".
 * setRightByAuthorizeType writes one value into the group of rights chosen by an authorization
 * type, or into all seven at once. The plain setters change a single right.
 */
package com.lc.ibps.bpmn.persistence.model;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程授权的权限对象。
 * 按授权类型（start 启动、manage 管理、task 任务、instance 实例）记录各项权限，值为 Y/N。
 * </pre>
 */
public class AuthorizeRightVo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_START = "start";
	public static final String TYPE_MANAGE = "manage";
	/**
	 * "manage" and "management" both select the same three management rights.
	 */
	public static final String TYPE_MANAGEMENT = "management";
	public static final String TYPE_TASK = "task";
	public static final String TYPE_INSTANCE = "instance";

	/** 启动 */
	private String defStart = "N";
	/** 管理：编辑、删除、设置 */
	private String managementEdit = "N";
	private String managementDel = "N";
	private String managementSet = "N";
	/** 任务：指派 */
	private String taskAssign = "N";
	/** 实例：删除、日志 */
	private String instanceDel = "N";
	private String instanceLog = "N";

	/**
	 * 按授权类型设置权限。
	 * @param right 权限值（Y/N）
	 * @param authorizeType 授权类型（start/manage/management/task/instance），为空时设置全部
	 */
	public void setRightByAuthorizeType(String right, String authorizeType) {
		// A null, empty or whitespace-only type means every type, so all seven rights get the
		// value. A type padded with spaces, such as " task ", is not trimmed for the comparisons
		// below and sets nothing.
		boolean all = authorizeType == null || authorizeType.trim().isEmpty();
		if (all || TYPE_START.equalsIgnoreCase(authorizeType)) {
			// The right is stored as given; nothing checks that it is Y or N.
			this.defStart = right;
		}
		// Example: calling setRightByAuthorizeType("Y", "MANAGE") matches case-insensitively and
		// sets managementEdit, managementDel and managementSet to Y. The other four rights keep
		// their previous values.
		if (all || TYPE_MANAGE.equalsIgnoreCase(authorizeType) || TYPE_MANAGEMENT.equalsIgnoreCase(authorizeType)) {
			this.managementEdit = right;
			this.managementDel = right;
			this.managementSet = right;
		}
		if (all || TYPE_TASK.equalsIgnoreCase(authorizeType)) {
			this.taskAssign = right;
		}
		// A type that matches no constant, such as "foo", leaves all seven rights unchanged.
		if (all || TYPE_INSTANCE.equalsIgnoreCase(authorizeType)) {
			this.instanceDel = right;
			this.instanceLog = right;
		}
	}

	public String getDefStart() {
		return defStart;
	}

	public void setDefStart(String defStart) {
		this.defStart = defStart;
	}

	public String getManagementEdit() {
		return managementEdit;
	}

	public void setManagementEdit(String managementEdit) {
		this.managementEdit = managementEdit;
	}

	public String getManagementDel() {
		return managementDel;
	}

	public void setManagementDel(String managementDel) {
		this.managementDel = managementDel;
	}

	public String getManagementSet() {
		return managementSet;
	}

	public void setManagementSet(String managementSet) {
		this.managementSet = managementSet;
	}

	public String getTaskAssign() {
		return taskAssign;
	}

	public void setTaskAssign(String taskAssign) {
		this.taskAssign = taskAssign;
	}

	public String getInstanceDel() {
		return instanceDel;
	}

	public void setInstanceDel(String instanceDel) {
		this.instanceDel = instanceDel;
	}

	public String getInstanceLog() {
		return instanceLog;
	}

	public void setInstanceLog(String instanceLog) {
		this.instanceLog = instanceLog;
	}

}
