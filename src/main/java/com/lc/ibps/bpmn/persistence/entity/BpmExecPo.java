/*
 * Execution record that adds the status codes used for execStatus and a list of BpmExecSeqPo path
 * links attached to this record.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：执行服务数据 BPM_EXEC 实体对象
 * </pre>
 */
public class BpmExecPo extends BpmExecTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the codes 0 to 6 for execStatus. They are Short objects, so compare them with
	 * equals rather than ==.
	 */
	public static final Short EXEC_STATUS_INIT = 0;
	public static final Short EXEC_STATUS_COMPLETE = 1;
	public static final Short EXEC_STATUS_REVOKE = 2;
	public static final Short EXEC_STATUS_REJECT = 3;
	public static final Short EXEC_STATUS_REJECT_PREVIOUS = 4;
	public static final Short EXEC_STATUS_REJECT_STARTER = 5;
	public static final Short EXEC_STATUS_CANCEL = 6;

	/**
	 * The list starts empty. setExecSeqList may replace it with null, and addExecSeq handles that
	 * case by creating a new list before adding.
	 */
	private List<BpmExecSeqPo> execSeqList = new ArrayList<>();

	public BpmExecPo() {
		super();
	}

	public List<BpmExecSeqPo> getExecSeqList() {
		return execSeqList;
	}

	public void setExecSeqList(List<BpmExecSeqPo> execSeqList) {
		this.execSeqList = execSeqList;
	}

	public void addExecSeq(BpmExecSeqPo execSeq) {
		if (this.execSeqList == null) {
			this.execSeqList = new ArrayList<BpmExecSeqPo>();
		}
		this.execSeqList.add(execSeq);
	}
}
