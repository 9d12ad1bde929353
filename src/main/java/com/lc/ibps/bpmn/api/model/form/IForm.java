/*
 * Form settings for a flow or one of its nodes. The PC and mobile forms are kept apart, each with
 * its own name, value, version, URL and rights, so each client can get its own form. The parent
 * flow key records which calling flow a setting belongs to, and "local_" marks the flow itself.
 */
package com.lc.ibps.bpmn.api.model.form;

import java.io.Serializable;

/**
 * 流程（节点）表单配置。
 */
public interface IForm extends Serializable {

	String getNodeId();

	/** 表单所属父流程 key，本地表单为 "local_" */
	String getParentFlowKey();

	void setParentFlowKey(String parentFlowKey);

	/**
	 * The type is a FormCategory, so its text form is the category value, such as "urlLoad" for
	 * URL_LOAD.
	 */
	FormCategory getType();

	void setType(FormCategory type);

	String getName();

	void setName(String name);

	String getKey();

	void setKey(String key);

	Integer getVersion();

	void setVersion(Integer version);

	String getFormValue();

	void setFormValue(String formValue);

	String getEditUrl();

	void setEditUrl(String editUrl);

	String getEditFormRights();

	void setEditFormRights(String editFormRights);

	String getMobileName();

	void setMobileName(String mobileName);

	String getMobileValue();

	void setMobileValue(String mobileValue);

	Integer getMobileVersion();

	void setMobileVersion(Integer mobileVersion);

	String getMobileUrl();

	void setMobileUrl(String mobileUrl);

	String getMobileFormRights();

	void setMobileFormRights(String mobileFormRights);

	String getTemplateId();

	void setTemplateId(String templateId);

	String getTemplateName();

	void setTemplateName(String templateName);

	/** 子表数据权限（JSON） */
	String getSubDataRights();

	void setSubDataRights(String subDataRights);

	/** 表单来源（权限范围） */
	String getFormSource();

	void setFormSource(String formSource);
}
