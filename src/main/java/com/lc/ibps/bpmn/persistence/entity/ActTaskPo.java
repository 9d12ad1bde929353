package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：Activiti 运行时任务表 ACT_RU_TASK 实体对象
 * </pre>
 */
public class ActTaskPo extends ActTaskTbl {

	private static final long serialVersionUID = 1L;

	public ActTaskPo() {
		super();
	}
}
