/*
 * Holds one process instance row of IBPS_BPM_INST as plain fields: the definition's id, key and
 * name, the bpmn definition and instance ids, subject, status, business and form keys, parent
 * instance, flags, type, result, end time and duration. BpmInstHisTbl extends this class with no
 * fields of its own, so any field added or changed here also changes the history entity. The id,
 * tenant and audit fields come from AbstractPo<String>.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import java.util.Date;

/**
 * <pre>
 * 描述：流程实例 IBPS_BPM_INST 表对象
 * 表：IBPS_BPM_INST
 * 列：PROC_DEF_ID_, PROC_DEF_KEY_, PROC_DEF_NAME_, BPMN_DEF_ID_, BPMN_INST_ID_, SUBJECT_, STATUS_, BIZ_KEY_, FORM_KEY_, FORM_TYPE_, DATA_MODE_, PARENT_INST_ID_, IS_FORMMAL_, IS_FORBIDDEN_, TYPE_ID_, RESULT_TYPE_, END_TIME_, DURATION_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmInstTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String procDefId;
	/**
	 * procDefKey and procDefName repeat values of the definition alongside procDefId, and nothing
	 * here keeps them in step with the definition row.
	 */
	protected String procDefKey;
	protected String procDefName;
	protected String bpmnDefId;
	protected String bpmnInstId;
	protected String subject;
	protected String status;
	protected String bizKey;
	protected String formKey;
	protected String formType;
	protected String dataMode;
	/**
	 * parentInstId is a plain string, and nothing here loads or checks the parent instance.
	 */
	protected String parentInstId;
	/**
	 * isFormmal is a String while isForbidden below is a Short, so the two flags must be compared
	 * in different ways.
	 */
	protected String isFormmal;
	protected Short isForbidden;
	protected String typeId;
	protected String resultType;
	/**
	 * Date is mutable and is stored and returned by reference, so editing a returned Date changes
	 * this row.
	 */
	protected Date endTime;
	/**
	 * duration is a boxed Long and stays null until set. Unboxing it into a long before then
	 * throws NullPointerException.
	 */
	protected Long duration;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getDataMode() {
		return dataMode;
	}

	public void setDataMode(String dataMode) {
		this.dataMode = dataMode;
	}

	public String getParentInstId() {
		return parentInstId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	public String getIsFormmal() {
		return isFormmal;
	}

	public void setIsFormmal(String isFormmal) {
		this.isFormmal = isFormmal;
	}

	public Short getIsForbidden() {
		return isForbidden;
	}

	public void setIsForbidden(Short isForbidden) {
		this.isForbidden = isForbidden;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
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
}
