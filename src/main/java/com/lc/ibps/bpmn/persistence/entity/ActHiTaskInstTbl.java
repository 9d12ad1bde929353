/*
 * Maps the engine's history task table ACT_HI_TASKINST, with one field per listed column, on top
 * of AbstractPo's string id. Ids and keys are strings, the three timestamps and due date are
 * java.util.Date, duration is a Long and priority an Integer. ActHiTaskInstPo adds nothing to this
 * class and is the type the history task DAO uses.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：Activiti 历史任务表 ACT_HI_TASKINST 表对象
 * 表：ACT_HI_TASKINST
 * 列：PROC_DEF_ID_, TASK_DEF_KEY_, PROC_INST_ID_, EXECUTION_ID_, PARENT_TASK_ID_, NAME_, DESCRIPTION_, OWNER_, ASSIGNEE_, START_TIME_, CLAIM_TIME_, END_TIME_, DURATION_, DELETE_REASON_, PRIORITY_, DUE_DATE_, FORM_KEY_, CATEGORY_
 *     （the inherited id/createTime map to ID_/CREATE_TIME_ (where the table has them); other inherited fields are not columns）
 * </pre>
 */
public class ActHiTaskInstTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Definition, task key and instance ids come straight from their columns as strings, with no
	 * format check.
	 */
	protected String procDefId;
	protected String taskDefKey;
	protected String procInstId;
	/**
	 * executionId and parentTaskId link this row to an execution and to another task by id; either
	 * may be null.
	 */
	protected String executionId;
	protected String parentTaskId;
	protected String name;
	protected String description;
	/**
	 * OWNER_ and ASSIGNEE_ are kept as separate strings, so one can be set while the other is
	 * null.
	 */
	protected String owner;
	protected String assignee;
	/**
	 * START_TIME_, CLAIM_TIME_ and END_TIME_ map to mutable Date fields; the getters return the
	 * held instances, so changing one changes this object.
	 */
	protected Date startTime;
	protected Date claimTime;
	protected Date endTime;
	/**
	 * Maps DURATION_ as a boxed Long, so a missing value reads as null, not 0; check before
	 * unboxing.
	 */
	protected Long duration;
	/**
	 * Maps DELETE_REASON_ as free text.
	 */
	protected String deleteReason;
	/**
	 * PRIORITY_ as a boxed Integer; no range is enforced here.
	 */
	protected Integer priority;
	protected Date dueDate;
	/**
	 * FORM_KEY_ and CATEGORY_ are plain strings with no check on their content.
	 */
	protected String formKey;
	protected String category;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getTaskDefKey() {
		return taskDefKey;
	}

	public void setTaskDefKey(String taskDefKey) {
		this.taskDefKey = taskDefKey;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getParentTaskId() {
		return parentTaskId;
	}

	public void setParentTaskId(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getClaimTime() {
		return claimTime;
	}

	public void setClaimTime(Date claimTime) {
		this.claimTime = claimTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getDeleteReason() {
		return deleteReason;
	}

	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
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

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
