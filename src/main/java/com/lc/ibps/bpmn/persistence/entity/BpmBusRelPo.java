package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：业务数据关联 IBPS_BPM_BUS_REL 实体对象
 * </pre>
 */
public class BpmBusRelPo extends BpmBusRelTbl {

	private static final long serialVersionUID = 1L;

	public BpmBusRelPo() {
		super();
	}
}
