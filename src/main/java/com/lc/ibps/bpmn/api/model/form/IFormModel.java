/*
 * A form setting joined with the stored form's ID and definition data, and able to tell whether
 * the form holds an opinion field.
 */
package com.lc.ibps.bpmn.api.model.form;

/**
 * 表单模型：表单配置加上表单ID、表单数据。
 */
public interface IFormModel extends IForm {

	String getId();

	void setId(String id);

	/** 表单定义数据（JSON） */
	void setFormData(String formData);

	/** 表单中是否含有审批意见字段 */
	boolean hasFormOpinion();
}
