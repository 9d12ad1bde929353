package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：执行路径 IBPS_BPM_EXEC_SEQ 实体对象
 * </pre>
 */
public class BpmExecSeqPo extends BpmExecSeqTbl {

	private static final long serialVersionUID = 1L;

	public BpmExecSeqPo() {
		super();
	}
}
