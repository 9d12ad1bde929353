package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：Activiti 运行时执行表 ACT_RU_EXECUTION 实体对象
 * </pre>
 */
public class ActExecutionPo extends ActExecutionTbl {

	private static final long serialVersionUID = 1L;

	public ActExecutionPo() {
		super();
	}
}
