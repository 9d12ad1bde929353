package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：执行出错日志 IBPS_BPM_EXEC_ERR 实体对象
 * </pre>
 */
public class BpmExecErrPo extends BpmExecErrTbl {

	private static final long serialVersionUID = 1L;

	public BpmExecErrPo() {
		super();
	}
}
