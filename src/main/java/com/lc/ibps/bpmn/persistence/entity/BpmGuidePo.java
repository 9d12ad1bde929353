package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程引导 IBPS_BPM_GUIDE 实体对象
 * </pre>
 */
public class BpmGuidePo extends BpmGuideTbl {

	private static final long serialVersionUID = 1L;

	public BpmGuidePo() {
		super();
	}
}
