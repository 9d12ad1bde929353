package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：Activiti 历史任务表 ACT_HI_TASKINST 实体对象
 * </pre>
 */
public class ActHiTaskInstPo extends ActHiTaskInstTbl {

	private static final long serialVersionUID = 1L;

	public ActHiTaskInstPo() {
		super();
	}
}
