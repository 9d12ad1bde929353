package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程定义xml IBPS_BPM_DEFINE_XML 表对象
 * 表：IBPS_BPM_DEFINE_XML
 * 列：DEF_XML_, BPMN_XML_, PRIMARY_BPMN_XML_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_）
 * </pre>
 */
public class BpmDefineXmlTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String defXml;
	protected String bpmnXml;
	protected String primaryBpmnXml;

	public String getDefXml() {
		return defXml;
	}

	public void setDefXml(String defXml) {
		this.defXml = defXml;
	}

	public String getBpmnXml() {
		return bpmnXml;
	}

	public void setBpmnXml(String bpmnXml) {
		this.bpmnXml = bpmnXml;
	}

	public String getPrimaryBpmnXml() {
		return primaryBpmnXml;
	}

	public void setPrimaryBpmnXml(String primaryBpmnXml) {
		this.primaryBpmnXml = primaryBpmnXml;
	}
}
