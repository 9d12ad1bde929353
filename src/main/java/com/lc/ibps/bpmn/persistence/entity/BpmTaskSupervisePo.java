/*
 * Supervise setting object that carries its list of BpmTaskSuperviseUserPo entries next to the
 * table fields.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.List;

/**
 * <pre>
 * 描述：任务处理督办 IBPS_BPM_TASK_SUPERVISE 实体对象
 * </pre>
 */
public class BpmTaskSupervisePo extends BpmTaskSuperviseTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. The list is stored and returned by reference and is not checked for
	 * duplicates.
	 */
	private List<BpmTaskSuperviseUserPo> bpmTaskSuperviseUserList;

	public BpmTaskSupervisePo() {
		super();
	}

	public List<BpmTaskSuperviseUserPo> getBpmTaskSuperviseUserList() {
		return bpmTaskSuperviseUserList;
	}

	public void setBpmTaskSuperviseUserList(List<BpmTaskSuperviseUserPo> bpmTaskSuperviseUserList) {
		this.bpmTaskSuperviseUserList = bpmTaskSuperviseUserList;
	}
}
