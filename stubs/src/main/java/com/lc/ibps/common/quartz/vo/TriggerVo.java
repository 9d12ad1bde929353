// Stand-in for the platform timer module's trigger value object (not part of this project).
package com.lc.ibps.common.quartz.vo;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 触发器：任务名、触发器名、分组。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggerVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jobName;
	private String trigName;
	private String group;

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
