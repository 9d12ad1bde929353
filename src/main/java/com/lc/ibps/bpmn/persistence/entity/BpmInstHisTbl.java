package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程实例历史 IBPS_BPM_INST_HIS 表对象
 * 表：IBPS_BPM_INST_HIS，列与流程实例表 IBPS_BPM_INST 相同（结束的实例整行移入历史表）
 * </pre>
 */
public class BpmInstHisTbl extends BpmInstTbl {

	private static final long serialVersionUID = 1L;

}
