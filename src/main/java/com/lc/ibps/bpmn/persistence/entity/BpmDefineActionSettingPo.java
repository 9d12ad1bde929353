/*
 * Entity for an action-setting row that adds nothing beyond what BpmDefineActionSettingTbl
 * declares.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程动作定义 IBPS_BPM_DEFINE_ACTION_SETTING 实体对象
 * </pre>
 */
public class BpmDefineActionSettingPo extends BpmDefineActionSettingTbl {

	private static final long serialVersionUID = 1L;

	public BpmDefineActionSettingPo() {
		super();
	}
}
