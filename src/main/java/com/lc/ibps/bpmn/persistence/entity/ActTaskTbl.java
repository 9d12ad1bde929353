/*
 * Maps the engine's runtime task table ACT_RU_TASK, with one field per listed column, on top of
 * AbstractPo's string id. It shares most columns with the history task table but adds REV_,
 * DELEGATION_ and SUSPENSION_STATE_ and lacks the start, claim, end and duration columns.
 * ActTaskPo adds nothing to this class and is the type the runtime task DAO uses.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：Activiti 运行时任务表 ACT_RU_TASK 表对象
 * 表：ACT_RU_TASK
 * 列：REV_, EXECUTION_ID_, PROC_INST_ID_, PROC_DEF_ID_, NAME_, PARENT_TASK_ID_, DESCRIPTION_, TASK_DEF_KEY_, OWNER_, ASSIGNEE_, DELEGATION_, PRIORITY_, DUE_DATE_, CATEGORY_, SUSPENSION_STATE_, FORM_KEY_
 *     （the inherited id/createTime map to ID_/CREATE_TIME_ (where the table has them); other inherited fields are not columns）
 * </pre>
 */
public class ActTaskTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps REV_; as a boxed Integer it is null until loaded.
	 */
	protected Integer rev;
	/**
	 * executionId, procInstId and procDefId tie the task to its execution, instance and definition
	 * by id.
	 */
	protected String executionId;
	protected String procInstId;
	protected String procDefId;
	protected String name;
	/**
	 * PARENT_TASK_ID_ links to another task row by id and is null when the column is.
	 */
	protected String parentTaskId;
	protected String description;
	protected String taskDefKey;
	/**
	 * OWNER_ and ASSIGNEE_ are separate strings, so either can be set while the other is null.
	 */
	protected String owner;
	protected String assignee;
	/**
	 * Maps DELEGATION_ as a raw string; no allowed values are defined here.
	 */
	protected String delegation;
	/**
	 * PRIORITY_ as a boxed Integer; null is kept distinct from 0, and no range is enforced.
	 */
	protected Integer priority;
	/**
	 * DUE_DATE_ maps to a mutable Date; the getter returns the held instance.
	 */
	protected Date dueDate;
	protected String category;
	/**
	 * SUSPENSION_STATE_ is stored as a plain number with no constants here; check for null before
	 * unboxing, since unboxing null throws NullPointerException.
	 */
	protected Integer suspensionState;
	protected String formKey;

	public Integer getRev() {
		return rev;
	}

	public void setRev(Integer rev) {
		this.rev = rev;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentTaskId() {
		return parentTaskId;
	}

	public void setParentTaskId(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTaskDefKey() {
		return taskDefKey;
	}

	public void setTaskDefKey(String taskDefKey) {
		this.taskDefKey = taskDefKey;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getDelegation() {
		return delegation;
	}

	public void setDelegation(String delegation) {
		this.delegation = delegation;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getSuspensionState() {
		return suspensionState;
	}

	public void setSuspensionState(Integer suspensionState) {
		this.suspensionState = suspensionState;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}
}
