package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：自动启动任务 IBPS_BPM_AUTO_START_JOB 表对象
 * 表：IBPS_BPM_AUTO_START_JOB
 * 列：AUTO_ID_, JOB_NAME_, TRIG_NAME_, GROUP_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmAutoStartJobTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String autoId;
	protected String jobName;
	protected String trigName;
	protected String group;

	public String getAutoId() {
		return autoId;
	}

	public void setAutoId(String autoId) {
		this.autoId = autoId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getTrigName() {
		return trigName;
	}

	public void setTrigName(String trigName) {
		this.trigName = trigName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
