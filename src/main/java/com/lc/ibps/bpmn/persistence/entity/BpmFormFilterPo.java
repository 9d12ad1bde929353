/*
 * Form data filter entity with a convenience constructor for one definition, node and option.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：表单数据过滤 BPM_FORM_FILTER 实体对象
 * </pre>
 */
public class BpmFormFilterPo extends BpmFormFilterTbl {

	private static final long serialVersionUID = 1L;

	public BpmFormFilterPo() {
		super();
	}

	/**
	 * Fills defId, nodeId and option, in that order, through the inherited setters.
	 */
	public BpmFormFilterPo(String defId, String nodeId, String option) {
		super();
		this.setDefId(defId);
		this.setNodeId(nodeId);
		this.setOption(option);
	}
}
