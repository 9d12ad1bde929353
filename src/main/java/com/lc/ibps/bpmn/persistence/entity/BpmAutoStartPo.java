/*
 * Adds a list of BpmAutoStartJobPo children to the auto-start row. The list starts null, and
 * nothing here keeps it in step with the jobs column text.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.List;

/**
 * <pre>
 * 描述：自动启动 BPM_AUTO_START 实体对象
 * </pre>
 */
public class BpmAutoStartPo extends BpmAutoStartTbl {

	private static final long serialVersionUID = 1L;

	private List<BpmAutoStartJobPo> bpmAutoStartJobPoList;

	public BpmAutoStartPo() {
		super();
	}

	public List<BpmAutoStartJobPo> getBpmAutoStartJobPoList() {
		return bpmAutoStartJobPoList;
	}

	public void setBpmAutoStartJobPoList(List<BpmAutoStartJobPo> bpmAutoStartJobPoList) {
		this.bpmAutoStartJobPoList = bpmAutoStartJobPoList;
	}
}
