package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程触发参数配置 IBPS_BPM_TRIGER_PARAM 实体对象
 * </pre>
 */
public class BpmTrigerParamPo extends BpmTrigerParamTbl {

	private static final long serialVersionUID = 1L;

	public BpmTrigerParamPo() {
		super();
	}
}
