package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：执行路径 IBPS_BPM_EXEC_SEQ 表对象
 * 表：IBPS_BPM_EXEC_SEQ
 * 列：SRC_EXEC_ID_, SRC_PROC_EXEC_ID_, TARGET_EXEC_ID_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmExecSeqTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String srcExecId;
	protected String srcProcExecId;
	protected String targetExecId;

	public String getSrcExecId() {
		return srcExecId;
	}

	public void setSrcExecId(String srcExecId) {
		this.srcExecId = srcExecId;
	}

	public String getSrcProcExecId() {
		return srcProcExecId;
	}

	public void setSrcProcExecId(String srcProcExecId) {
		this.srcProcExecId = srcProcExecId;
	}

	public String getTargetExecId() {
		return targetExecId;
	}

	public void setTargetExecId(String targetExecId) {
		this.targetExecId = targetExecId;
	}
}
