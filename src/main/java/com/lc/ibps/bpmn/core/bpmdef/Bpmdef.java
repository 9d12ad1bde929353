/*
 * Holds one process definition as a JAXB-bound bean for XML export and import. The marshaller
 * reads and writes its fields directly, in the order fixed by propOrder. The definition XML,
 * reminders, trigger flows and authorisation settings are child elements with types of their own.
 * Every other setting is a plain string, except the version, which is an int, and the getters and
 * setters only copy values without checks.
 */
package com.lc.ibps.bpmn.core.bpmdef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB binds each non-static, non-transient field, so the getters and setters
 * are not used for mapping. A field added here must also be named in propOrder, or building the
 * JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bpmdef", propOrder = { "defId", "name", "defKey", "desc", "typeId", "status", "testStatus",
		"bpmnDefId", "bpmnDeployId", "version", "mainDefId", "isMain", "reason", "formRights", "bpmFormRights", "bpmJumpRanges", 
		"bpmActionSettings", "bpmUserRanges", "bpmdefxml", "reminders", "trigerFlows", "auths", "bpmSignatures", "bpmAutoStart", "bpmFormFilters", })
public class Bpmdef {
	// required = true only marks the element as mandatory in a generated schema; unmarshalling
	// without schema validation still leaves the field null when the element is missing.
	@XmlElement(required = true)
	protected String defId;
	@XmlElement(required = true)
	protected String name;
	@XmlElement(required = true)
	protected String defKey;
	// Fields without @XmlElement are still mapped under their own names and stay null when their
	// element is absent.
	protected String desc;
	protected String typeId;
	@XmlElement(required = true)
	protected String status;
	@XmlElement(required = true)
	protected String testStatus;
	protected String bpmnDefId;
	protected String bpmnDeployId;
	// As a primitive, version is always written on marshalling and reads as 0 when the element is
	// absent.
	protected int version;
	protected String mainDefId;
	@XmlElement(required = true)
	protected String isMain;
	protected String reason;
	protected String formRights;
	protected String bpmFormRights;
	protected String bpmJumpRanges;
	protected String bpmActionSettings;
	protected String bpmUserRanges;
	// The definition XML is mapped through the Bpmdefxml type, and the required mark records in
	// the schema that an exported definition carries it.
	@XmlElement(required = true)
	protected Bpmdefxml bpmdefxml;
	// Reminders, trigger flows and authorisations are nested element types, unlike the sibling
	// settings held as strings.
	protected Reminders reminders;
	protected TrigerFlows trigerFlows;
	protected Auths auths;
	protected String bpmSignatures;
	protected String bpmAutoStart;
	protected String bpmFormFilters;

	/** 流程定义ID */
	public String getDefId() {
		return defId;
	}

	public void setDefId(String value) {
		this.defId = value;
	}

	/** 名称 */
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/** 流程KEY */
	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String value) {
		this.defKey = value;
	}

	/** 描述 */
	public String getDesc() {
		return desc;
	}

	public void setDesc(String value) {
		this.desc = value;
	}

	/** 流程分类ID */
	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String value) {
		this.typeId = value;
	}

	/** 状态 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	/** 测试状态 */
	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String value) {
		this.testStatus = value;
	}

	/** BPMN流程定义ID */
	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String value) {
		this.bpmnDefId = value;
	}

	/** 流程部署编号 */
	public String getBpmnDeployId() {
		return bpmnDeployId;
	}

	public void setBpmnDeployId(String value) {
		this.bpmnDeployId = value;
	}

	/** 版本号 */
	public int getVersion() {
		return version;
	}

	// Any int is stored as given, including zero or a negative number.
	public void setVersion(int value) {
		this.version = value;
	}

	/** 主定义ID */
	public String getMainDefId() {
		return mainDefId;
	}

	public void setMainDefId(String value) {
		this.mainDefId = value;
	}

	/** 是否为主版本 */
	public String getIsMain() {
		return isMain;
	}

	// The main-version flag is a string, so its accepted values are set by callers rather than
	// checked here.
	public void setIsMain(String value) {
		this.isMain = value;
	}

	/** 备注 */
	public String getReason() {
		return reason;
	}

	public void setReason(String value) {
		this.reason = value;
	}

	/** 表单权限 */
	public String getFormRights() {
		return formRights;
	}

	public void setFormRights(String value) {
		this.formRights = value;
	}

	/** 流程表单权限 */
	public String getBpmFormRights() {
		return bpmFormRights;
	}

	public void setBpmFormRights(String value) {
		this.bpmFormRights = value;
	}

	/** 节点跳转范围 */
	public String getBpmJumpRanges() {
		return bpmJumpRanges;
	}

	public void setBpmJumpRanges(String value) {
		this.bpmJumpRanges = value;
	}

	/** 流程操作设置 */
	public String getBpmActionSettings() {
		return bpmActionSettings;
	}

	public void setBpmActionSettings(String value) {
		this.bpmActionSettings = value;
	}

	/** 流程人员范围 */
	public String getBpmUserRanges() {
		return bpmUserRanges;
	}

	public void setBpmUserRanges(String value) {
		this.bpmUserRanges = value;
	}

	/** 流程定义文件 */
	public Bpmdefxml getBpmdefxml() {
		return bpmdefxml;
	}

	// A null value marshals with no bpmdefxml element, since the element is not nillable.
	public void setBpmdefxml(Bpmdefxml value) {
		this.bpmdefxml = value;
	}
	
	/** 节点催办设置 */
	public Reminders getReminders() {
		return reminders;
	}

	public void setReminders(Reminders reminders) {
		this.reminders = reminders;
	}
	
	/** 触发流程设置 */
	public TrigerFlows getTrigerFlows() {
		return trigerFlows;
	}

	public void setTrigerFlows(TrigerFlows trigerFlows) {
		this.trigerFlows = trigerFlows;
	}
	
	/** 授权设置 */
	public Auths getAuths() {
		return auths;
	}

	public void setAuths(Auths auths) {
		this.auths = auths;
	}
	
	/** 流程签章配置 */
	public String getBpmSignatures() {
		return bpmSignatures;
	}

	public void setBpmSignatures(String bpmSignatures) {
		this.bpmSignatures = bpmSignatures;
	}
	
	/** 流程自动发起配置 */
	public String getBpmAutoStart() {
		return bpmAutoStart;
	}

	public void setBpmAutoStart(String bpmAutoStart) {
		this.bpmAutoStart = bpmAutoStart;
	}
	
	/** 表单数据过滤配置 */
	public String getBpmFormFilters() {
		return bpmFormFilters;
	}

	public void setBpmFormFilters(String bpmFormFilters) {
		this.bpmFormFilters = bpmFormFilters;
	}

}
