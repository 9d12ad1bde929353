package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：自动启动任务 IBPS_BPM_AUTO_START_JOB 实体对象
 * </pre>
 */
public class BpmAutoStartJobPo extends BpmAutoStartJobTbl {

	private static final long serialVersionUID = 1L;

	public BpmAutoStartJobPo() {
		super();
	}
}
