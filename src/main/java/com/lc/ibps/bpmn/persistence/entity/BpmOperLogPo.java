package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程操作日志 IBPS_BPM_OPER_LOG 实体对象
 * </pre>
 */
public class BpmOperLogPo extends BpmOperLogTbl {

	private static final long serialVersionUID = 1L;

	public BpmOperLogPo() {
		super();
	}
}
