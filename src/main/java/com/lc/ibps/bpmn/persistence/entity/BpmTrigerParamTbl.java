/*
 * Holds the six columns of one IBPS_BPM_TRIGER_PARAM row as plain fields with getters and setters.
 * The key and audit fields come from AbstractPo.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程触发参数配置 IBPS_BPM_TRIGER_PARAM 表对象
 * 表：IBPS_BPM_TRIGER_PARAM
 * 列：TRIGER_ID_, SRC_ATTR_, SRC_ATTR_NAME_, DEST_ATTR_, DEST_ATTR_NAME_, ALLOW_EMPTY_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmTrigerParamTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * trigerId ties each parameter row to a trigger configuration. BpmTrigerFlowPo carries such
	 * rows in its bpmTrigerParamPoList.
	 */
	protected String trigerId;
	/**
	 * Each row pairs one source attribute with one destination attribute. Each side has an
	 * attribute value and a display name that are stored independently.
	 */
	protected String srcAttr;
	protected String srcAttrName;
	protected String destAttr;
	protected String destAttrName;
	/**
	 * allowEmpty is text, not a boolean, and this class does not interpret its value.
	 */
	protected String allowEmpty;

	public String getTrigerId() {
		return trigerId;
	}

	public void setTrigerId(String trigerId) {
		this.trigerId = trigerId;
	}

	public String getSrcAttr() {
		return srcAttr;
	}

	public void setSrcAttr(String srcAttr) {
		this.srcAttr = srcAttr;
	}

	public String getSrcAttrName() {
		return srcAttrName;
	}

	public void setSrcAttrName(String srcAttrName) {
		this.srcAttrName = srcAttrName;
	}

	public String getDestAttr() {
		return destAttr;
	}

	public void setDestAttr(String destAttr) {
		this.destAttr = destAttr;
	}

	public String getDestAttrName() {
		return destAttrName;
	}

	public void setDestAttrName(String destAttrName) {
		this.destAttrName = destAttrName;
	}

	public String getAllowEmpty() {
		return allowEmpty;
	}

	public void setAllowEmpty(String allowEmpty) {
		this.allowEmpty = allowEmpty;
	}
}
