/*
 * Holds one auto-start row: a definition id, a start user, a data payload, and two reference
 * pairs, boCode/boVersion and formKey/formVersion. Setters store values unchecked.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：自动启动 BPM_AUTO_START 表对象
 * 表：IBPS_BPM_AUTO_START
 * 列：DEF_ID_, START_USER_, DATA_, BO_CODE_, BO_VERSION_, FORM_KEY_, FORM_VERSION_, JOBS_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmAutoStartTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String defId;
	protected String startUser;
	/**
	 * data is opaque text here; this class neither parses nor checks its format.
	 */
	protected String data;
	protected String boCode;
	/**
	 * boVersion and formVersion are boxed Integers that are null when unset; unboxing them at that
	 * point throws NullPointerException.
	 */
	protected Integer boVersion;
	protected String formKey;
	protected Integer formVersion;
	/**
	 * jobs is a single String column, independent of the job list on BpmAutoStartPo.
	 */
	protected String jobs;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getStartUser() {
		return startUser;
	}

	public void setStartUser(String startUser) {
		this.startUser = startUser;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public Integer getBoVersion() {
		return boVersion;
	}

	public void setBoVersion(Integer boVersion) {
		this.boVersion = boVersion;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public Integer getFormVersion() {
		return formVersion;
	}

	public void setFormVersion(Integer formVersion) {
		this.formVersion = formVersion;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		this.jobs = jobs;
	}
}
