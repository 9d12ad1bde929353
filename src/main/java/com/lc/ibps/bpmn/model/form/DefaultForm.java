/*
 * Holds one process form definition for a node: the PC and mobile form values, URLs, rights,
 * versions and template reference, stored on a string-keyed persistent entity and exposed through
 * IFormModel. The copy constructor takes most of these values from any IForm. hasFormOpinion
 * parses the formData JSON and searches its fields for an "approval_opinion" field type, recursing
 * through nested column definitions. Most getters return the field as stored; getParentFlowKey
 * substitutes a fallback.
 */
package com.lc.ibps.bpmn.model.form;

import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.form.IFormModel;

import java.util.List;
import java.util.Map;

/**
 * 流程表单定义。
 */
public class DefaultForm extends AbstractPo<String> implements IFormModel {
	
	private static final long serialVersionUID = 1L;
	
	private String nodeId;
	private String parentFlowKey;
	private FormCategory type;
	private String formValue;
	private String editUrl;
	private String editFormRights;
	private String mobileValue;
	private String mobileUrl;
	private String mobileFormRights;
	private String mobileName;
	private String id;
	private String name;
	private String key;
	private Integer version;
	private Integer mobileVersion;
	private String formData;
	private String templateId;
	private String templateName;
	/**
	 * Defaults to the FORM rights scope only for objects built with the no-arg constructor; the
	 * copy constructor overwrites it with whatever the source returns, null included.
	 */
	private String formSource = RightsScope.FORM.key();
	
	public DefaultForm(){
	}

	/**
	 * Copies node, name, key, both versions, parent flow key, type, PC and mobile values, URLs and
	 * rights, mobile name, template ID and form source. The id, formData, templateName and
	 * subDataRights fields are not copied and stay null until set.
	 */
	public DefaultForm(IForm frm){
		this.nodeId = frm.getNodeId();
		this.name = frm.getName();
		this.key = frm.getKey();
		this.version = frm.getVersion();
		this.mobileVersion = frm.getMobileVersion();
		this.parentFlowKey = frm.getParentFlowKey();
		this.type = frm.getType();
		this.formValue = frm.getFormValue();
		this.editUrl = frm.getEditUrl();
		this.editFormRights = frm.getEditFormRights();
		this.mobileValue = frm.getMobileValue();
		this.mobileUrl = frm.getMobileUrl();
		this.mobileFormRights = frm.getMobileFormRights();
		this.mobileName = frm.getMobileName();
		this.templateId = frm.getTemplateId();
		this.formSource = frm.getFormSource();
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	@Override
	public String getParentFlowKey() {
		// An unset or empty parent flow key reads back as "local_". The setter still stores the
		// raw value, so the field can hold null while the getter reports "local_".
		if(StringUtil.isEmpty(parentFlowKey)){
			return "local_";
		}
		return parentFlowKey;
	}
	
	@Override
	public void setParentFlowKey(String parentFlowKey) {
		this.parentFlowKey = parentFlowKey;
	}

	@Override
	public FormCategory getType() {
		return type;
	}

	@Override
	public void setType(FormCategory type) {
		this.type = type;
	}

	@Override
	public String getFormValue() {
		return formValue;
	}

	@Override
	public void setFormValue(String formValue) {
		this.formValue = formValue;
	}

	@Override
	public String getEditUrl() {
		return editUrl;
	}

	@Override
	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	public String getFormData() {
		return formData;
	}

	@Override
	public void setFormData(String formData) {
		this.formData = formData;
	}
	
	@Override
	public Integer getVersion() {
		return version;
	}

	@Override
	public void setVersion(Integer version) {
		this.version = version;
	}

	@Override
	public Integer getMobileVersion() {
		return mobileVersion;
	}

	@Override
	public void setMobileVersion(Integer mobileVersion) {
		this.mobileVersion = mobileVersion;
	}

	@Override
	public String getMobileName() {
		return mobileName;
	}

	@Override
	public void setMobileName(String mobileName) {
		this.mobileName = mobileName;
	}

	@Override
	public String getTemplateId() {
		return templateId;
	}

	@Override
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
		
	}

	@Override
	public String getTemplateName() {
		return templateName;
	}

	@Override
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	
	}

	@Override
	public String getMobileValue() {
		return mobileValue;
	}

	@Override
	public void setMobileValue(String mobileValue) {
		this.mobileValue = mobileValue;	
	}

	@Override
	public String getMobileUrl() {
		return mobileUrl;
	}

	@Override
	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	
	}

	@Override
	public String getEditFormRights() {
		return editFormRights;
	}

	@Override
	public void setEditFormRights(String editFormRights) {
		this.editFormRights = editFormRights;
	
	}

	@Override
	public String getMobileFormRights() {
		return mobileFormRights;
	}

	@Override
	public void setMobileFormRights(String mobileFormRights) {
		this.mobileFormRights = mobileFormRights;	
	}
	
	@Override
	public String getFormSource() {
		return formSource;
	}
	
	@Override
	public void setFormSource(String formSource) {
		this.formSource = formSource;
	}
	
	@Override
	public boolean hasFormOpinion() {
		// The formData JSON string is parsed into a map on every call, and nothing is cached.
		Map<String, Object> map = JacksonUtil.getDTO(formData, Map.class);
		// If there is no form data or it parses to an empty map, the form is treated as having no
		// opinion field.
		if (BeanUtils.isEmpty(map)) {
			return false;
		}
		// An explicit "hasFormOpinion" flag wins over scanning the fields. For example,
		// {"hasFormOpinion":false,"fields":[{"field_type":"approval_opinion"}]} returns false.
		Boolean hasFormOpinion0 = MapUtil.getBoolean(map, "hasFormOpinion");
		if (BeanUtils.isNotEmpty(hasFormOpinion0)) {
			return hasFormOpinion0;
		}
		// This is an unchecked cast: each element of "fields" is expected to be a map. A field
		// matches directly on its own field_type, and otherwise through hasColumns.
		List<Map<String, Object>> fields = (List<Map<String, Object>>)map.get("fields");
		if (BeanUtils.isEmpty(fields)) {
			return false;
		}
		for (Map<String, Object> entry : fields) {
			if ("approval_opinion".equals(entry.get("field_type"))) {
				return true;
			}
			boolean hasFormOpinion = hasColumns(entry);
			if (hasFormOpinion) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks in field_options.columns, which may be a List or a JSON string parsed into a list.
	 * Each column is checked for "approval_opinion" and then recursed into, so columns at any
	 * depth are searched and the first match returns true. For example, a field whose columns
	 * string is '[{"field_type":"approval_opinion"}]' is parsed, matched, and returns true.
	 */
	private boolean hasColumns(Map<String, Object> entry) {
		Map<String, Object> fieldOptionsMap = (Map<String, Object>)MapUtil.get(entry, "field_options");
		Object columnsObj = MapUtil.get(fieldOptionsMap, "columns");
		List<Map> columnsList = null; 
		if (columnsObj instanceof List) {
			columnsList = (List<Map>)columnsObj;
		} else if (BeanUtils.isNotEmpty(columnsObj) && (columnsObj instanceof String)) {
			columnsList = JacksonUtil.getDTOList(columnsObj.toString());
		}
		if (BeanUtils.isNotEmpty(columnsList)) {
			for (Map<String, Object> columnEntry: columnsList) {
				if ("approval_opinion".equals(columnEntry.get("field_type"))) {
					return true;
				}
				boolean hasFormOpinion = hasColumns(columnEntry);
				if (hasFormOpinion) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Written only through setSubDataRights, whose parameter is named subFormRights.
	 */
	private String subDataRights;

	public String getSubDataRights() {
		return subDataRights;
	}

	@Override
	public void setSubDataRights(String subFormRights) {
		this.subDataRights = subFormRights;
	}
	
}
