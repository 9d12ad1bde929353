/*
 * Maps the engine's runtime execution table ACT_RU_EXECUTION, with one field per listed column, on
 * top of AbstractPo's string id. Flag and state columns are boxed Integers rather than booleans or
 * enums, so null stays distinct from 0 and no range of values is enforced here. ActExecutionPo
 * adds nothing to this class and is the type the execution DAOs use.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：Activiti 运行时执行表 ACT_RU_EXECUTION 表对象
 * 表：ACT_RU_EXECUTION
 * 列：REV_, PROC_INST_ID_, BUSINESS_KEY_, PARENT_ID_, PROC_DEF_ID_, SUPER_EXEC_, ACT_ID_, IS_ACTIVE_, IS_CONCURRENT_, IS_SCOPE_, IS_EVENT_SCOPE_, SUSPENSION_STATE_, CACHED_ENT_STATE_, NAME_, LOCK_TIME_
 *     （the inherited id/createTime map to ID_/CREATE_TIME_ (where the table has them); other inherited fields are not columns）
 * </pre>
 */
public class ActExecutionTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps REV_; as a boxed Integer it is null until the column is loaded.
	 */
	protected Integer rev;
	/**
	 * Instance, business key and definition columns are plain strings with no format check.
	 */
	protected String procInstId;
	protected String businessKey;
	/**
	 * parentId and superExec hold ids of other executions from PARENT_ID_ and SUPER_EXEC_; either
	 * is null when its column is.
	 */
	protected String parentId;
	protected String procDefId;
	protected String superExec;
	/**
	 * Maps ACT_ID_, the activity id stored with this execution.
	 */
	protected String actId;
	/**
	 * The flag columns below keep their stored numbers and are not turned into booleans; check for
	 * null before unboxing, since unboxing null throws NullPointerException.
	 */
	protected Integer isActive;
	protected Integer isConcurrent;
	protected Integer isScope;
	protected Integer isEventScope;
	/**
	 * SUSPENSION_STATE_ and CACHED_ENT_STATE_ are stored as plain numbers, and no constants for
	 * their values are defined here.
	 */
	protected Integer suspensionState;
	protected Integer cachedEntState;
	protected String name;
	/**
	 * Maps LOCK_TIME_ as java.util.Date, which is mutable; the getter returns the held instance
	 * itself.
	 */
	protected Date lockTime;

	public Integer getRev() {
		return rev;
	}

	public void setRev(Integer rev) {
		this.rev = rev;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getSuperExec() {
		return superExec;
	}

	public void setSuperExec(String superExec) {
		this.superExec = superExec;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}

	public Integer getIsConcurrent() {
		return isConcurrent;
	}

	public void setIsConcurrent(Integer isConcurrent) {
		this.isConcurrent = isConcurrent;
	}

	public Integer getIsScope() {
		return isScope;
	}

	public void setIsScope(Integer isScope) {
		this.isScope = isScope;
	}

	public Integer getIsEventScope() {
		return isEventScope;
	}

	public void setIsEventScope(Integer isEventScope) {
		this.isEventScope = isEventScope;
	}

	public Integer getSuspensionState() {
		return suspensionState;
	}

	public void setSuspensionState(Integer suspensionState) {
		this.suspensionState = suspensionState;
	}

	public Integer getCachedEntState() {
		return cachedEntState;
	}

	public void setCachedEntState(Integer cachedEntState) {
		this.cachedEntState = cachedEntState;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLockTime() {
		return lockTime;
	}

	public void setLockTime(Date lockTime) {
		this.lockTime = lockTime;
	}
}
