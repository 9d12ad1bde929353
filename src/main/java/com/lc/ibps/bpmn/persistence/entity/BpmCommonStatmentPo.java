package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：常用语 IBPS_BPM_COMMON_STATMENT 实体对象
 * </pre>
 */
public class BpmCommonStatmentPo extends BpmCommonStatmentTbl {

	private static final long serialVersionUID = 1L;

	public BpmCommonStatmentPo() {
		super();
	}
}
