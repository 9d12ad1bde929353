/*
 * Plain field holder for one IBPS_BPM_DEFINE row, with one protected field per column listed in
 * the class comment and the ID_, tenant and audit fields inherited from AbstractPo<String>. Each
 * accessor only reads or writes its own field, with no defaulting, parsing or validation.
 * BpmDefinePo extends this class and changes how id and defId are set, so code that needs the two
 * to agree should go through that subclass rather than through this class's setDefId.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * <pre>
 * 描述：流程定义 IBPS_BPM_DEFINE 表对象
 * 表：IBPS_BPM_DEFINE
 * 列：DEF_ID_, NAME_, DEF_KEY_, DESC_, TYPE_ID_, STATUS_, TEST_STATUS_, BPMN_DEF_ID_, BPMN_DEPLOY_ID_, VERSION_, MAIN_DEF_ID_, IS_MAIN_, REASON_, BO_CODE_, BO_VERSION_, ICON_, ICON_BG_COLOR_, PARENT_DEF_ID_, PARENT_NODE_ID_, SRC_DEF_ID_
 *     （plus the inherited ID_, TENANT_ID_, IP_, CREATE_BY_, CREATE_TIME_, UPDATE_BY_, UPDATE_TIME_; ID_ and DEF_ID_ hold the same value (setId/setDefId keep them equal)）
 * </pre>
 */
public class BpmDefineTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is protected so subclasses can read it directly. Assigning it directly skips the
	 * id sync that BpmDefinePo.setDefId performs.
	 */
	protected String defId;
	protected String name;
	protected String defKey;
	protected String desc;
	protected String typeId;
	protected String status;
	protected String testStatus;
	protected String bpmnDefId;
	protected String bpmnDeployId;
	/**
	 * version and boVersion are boxed Integers and may be null. Unboxing a null one into an int
	 * throws NullPointerException.
	 */
	protected Integer version;
	protected String mainDefId;
	/**
	 * isMain, status and testStatus are plain strings rather than booleans or enums, and their
	 * values are not checked here.
	 */
	protected String isMain;
	protected String reason;
	protected String boCode;
	protected Integer boVersion;
	protected String icon;
	protected String iconBgColor;
	/**
	 * These ids are stored as plain strings, and nothing here loads or checks the rows they name.
	 */
	protected String parentDefId;
	protected String parentNodeId;
	protected String srcDefId;

	public String getDefId() {
		return defId;
	}

	/**
	 * Sets only defId and leaves the inherited id untouched, unlike the override in BpmDefinePo.
	 */
	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnDeployId() {
		return bpmnDeployId;
	}

	public void setBpmnDeployId(String bpmnDeployId) {
		this.bpmnDeployId = bpmnDeployId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getMainDefId() {
		return mainDefId;
	}

	public void setMainDefId(String mainDefId) {
		this.mainDefId = mainDefId;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public Integer getBoVersion() {
		return boVersion;
	}

	public void setBoVersion(Integer boVersion) {
		this.boVersion = boVersion;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconBgColor() {
		return iconBgColor;
	}

	public void setIconBgColor(String iconBgColor) {
		this.iconBgColor = iconBgColor;
	}

	public String getParentDefId() {
		return parentDefId;
	}

	public void setParentDefId(String parentDefId) {
		this.parentDefId = parentDefId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getSrcDefId() {
		return srcDefId;
	}

	public void setSrcDefId(String srcDefId) {
		this.srcDefId = srcDefId;
	}
}
