/*
 * Entity for one user-data handover configuration row. It adds nothing to the
 * BpmUserDataHandoverTbl fields.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：用户数据交接 BPM_USER_DATA_HANDOVER 实体对象
 * </pre>
 */
public class BpmUserDataHandoverPo extends BpmUserDataHandoverTbl {

	private static final long serialVersionUID = 1L;

	public BpmUserDataHandoverPo() {
		super();
	}
}
