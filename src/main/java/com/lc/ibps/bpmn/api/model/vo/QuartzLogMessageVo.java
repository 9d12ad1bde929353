/*
 * Read-only record of one scheduled job run: the job, trigger and group names, start and end
 * times, run time, content, state and tenant. No setters exist, so values come only from the
 * nine-argument constructor. The no-argument constructor leaves every reference null and runTime
 * at zero.
 */
package com.lc.ibps.bpmn.api.model.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 定时任务执行日志消息。
 */
public class QuartzLogMessageVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jobName;
	private String trigName;
	private String group;
	private Date startTime;
	private Date endTime;
	private long runTime;
	private String content;
	private String state;
	private String tenantId;

	public QuartzLogMessageVo() {
	}

	/**
	 * runTime is passed in on its own and is not computed from the start and end dates.
	 */
	public QuartzLogMessageVo(String jobName, String trigName, String group, Date startTime, Date endTime, long runTime,
			String content, String state, String tenantId) {
		this.jobName = jobName;
		this.trigName = trigName;
		this.group = group;
		this.startTime = startTime;
		this.endTime = endTime;
		this.runTime = runTime;
		this.content = content;
		this.state = state;
		this.tenantId = tenantId;
	}

	public String getJobName() {
		return jobName;
	}

	public String getTrigName() {
		return trigName;
	}

	public String getGroup() {
		return group;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public long getRunTime() {
		return runTime;
	}

	public String getContent() {
		return content;
	}

	public String getState() {
		return state;
	}

	public String getTenantId() {
		return tenantId;
	}
}
