package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：签名设置 BPM_SIGNATURE 表对象
 * 表：IBPS_BPM_SIGNATURE
 * 列：DEF_ID_, NODE_ID_, TYPE_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmSignatureTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String defId;
	protected String nodeId;
	protected String type;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
