package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程表单权限 IBPS_BPM_FORM_RIGHTS 实体对象
 * </pre>
 */
public class BpmFormRightsPo extends BpmFormRightsTbl {

	private static final long serialVersionUID = 1L;

	public BpmFormRightsPo() {
		super();
	}
}
