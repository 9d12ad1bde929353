/*
 * Represents one user-range row and adds a constructor that fills the key and all four columns at
 * once.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：人员范围 IBPS_BPM_USER_RANGE 实体对象
 * </pre>
 */
public class BpmUserRangePo extends BpmUserRangeTbl {

	private static final long serialVersionUID = 1L;

	public BpmUserRangePo() {
		super();
	}

	/**
	 * Sets the inherited id as well as the four columns. The no-argument constructor leaves all of
	 * them null.
	 */
	public BpmUserRangePo(String id, String defId, String nodeId, String name, String filter) {
		super();
		this.setId(id);
		this.setDefId(defId);
		this.setNodeId(nodeId);
		this.setName(name);
		this.setFilter(filter);
	}
}
