package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：常用语 IBPS_BPM_COMMON_STATMENT 表对象
 * 表：IBPS_BPM_COMMON_STATMENT
 * 列：VALUE_, TIMES_, ACTION_, IS_DEFAULT_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmCommonStatmentTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String value;
	protected Integer times = 0;
	protected String action;
	protected String isDefault;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
