package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：表单数据过滤 BPM_FORM_FILTER 表对象
 * 表：IBPS_BPM_FORM_FILTER
 * 列：DEF_ID_, NODE_ID_, OPTION_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmFormFilterTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String defId;
	protected String nodeId;
	protected String option;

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

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}
}
