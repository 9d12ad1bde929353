/*
 * Signature setting object whose three-argument constructor sets the definition id, node id and
 * type through the parent's setters in one step.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：签名设置 BPM_SIGNATURE 实体对象
 * </pre>
 */
public class BpmSignaturePo extends BpmSignatureTbl {

	private static final long serialVersionUID = 1L;

	public BpmSignaturePo() {
		super();
	}

	public BpmSignaturePo(String defId, String nodeId, String type) {
		super();
		this.setDefId(defId);
		this.setNodeId(nodeId);
		this.setType(type);
	}
}
