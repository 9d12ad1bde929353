package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程定义xml IBPS_BPM_DEFINE_XML 实体对象
 * </pre>
 */
public class BpmDefineXmlPo extends BpmDefineXmlTbl {

	private static final long serialVersionUID = 1L;

	public BpmDefineXmlPo() {
		super();
	}
}
