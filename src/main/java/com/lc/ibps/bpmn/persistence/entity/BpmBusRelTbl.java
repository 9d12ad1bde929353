/*
 * Holds one business-data link row that ties a process instance and definition to a businesskey
 * and a formIdentify value. Every field is a plain property whose setter stores values without
 * checks, so null or empty keys pass through.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：业务数据关联 IBPS_BPM_BUS_REL 表对象
 * 表：IBPS_BPM_BUS_REL
 * 列：PROC_INST_ID_, PROC_DEF_ID_, PROC_DEF_KEY_, BUSINESSKEY_, FORM_IDENTIFY_, IS_MAIN_, BPMN_INST_ID_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmBusRelTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * procInstId and bpmnInstId are separate columns, and nothing in this class keeps them
	 * consistent.
	 */
	protected String procInstId;
	protected String procDefId;
	protected String procDefKey;
	protected String businesskey;
	protected String formIdentify;
	/**
	 * isMain is a boxed Integer rather than a boolean, so null is possible alongside whatever
	 * numbers callers store. Unboxing null throws NullPointerException.
	 */
	protected Integer isMain;
	protected String bpmnInstId;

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

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getBusinesskey() {
		return businesskey;
	}

	public void setBusinesskey(String businesskey) {
		this.businesskey = businesskey;
	}

	public String getFormIdentify() {
		return formIdentify;
	}

	public void setFormIdentify(String formIdentify) {
		this.formIdentify = formIdentify;
	}

	public Integer getIsMain() {
		return isMain;
	}

	public void setIsMain(Integer isMain) {
		this.isMain = isMain;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}
}
