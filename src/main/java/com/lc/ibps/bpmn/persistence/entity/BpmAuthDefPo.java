package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程授权的定义 IBPS_BPM_AUTH_DEF 实体对象
 * </pre>
 */
public class BpmAuthDefPo extends BpmAuthDefTbl {

	private static final long serialVersionUID = 1L;

	public BpmAuthDefPo() {
		super();
	}
}
