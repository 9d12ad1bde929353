/*
 * Turns the form and attribute sections of a process-definition setting map (JSON already parsed
 * into nested maps) into form and attribute model objects. Each public getter reads one key of the
 * given map, returns null when that section is absent or empty, and otherwise fills a new object.
 * Both form getters share getBaseForm for the common fields, and the extended form then adds its
 * two handler fields. Rights settings become JSON strings whether they arrive as nested maps or as
 * ready-made strings.
 */
package com.lc.ibps.bpmn.helper.setting;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.model.form.DefaultExtForm;
import com.lc.ibps.bpmn.model.form.DefaultForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

public class JacksonBpmDefineCommonSettinglBuilder {
	/**
	 * 获取扩展表单
	 * 
	 * @param globalMap
	 * @return
	 */
	public static IExtForm getExtForm(Map<String, Object> globalMap) {
		// Reads the "form" key through an unchecked cast, so a value that is not a map fails here
		// with ClassCastException.
		Map<String, Object> formMap = (Map<String, Object>) globalMap.get("form");
		if (BeanUtils.isEmpty(formMap)) {
			return null;
		}
		IExtForm form = new DefaultExtForm();
		getBaseForm(formMap, form);
		
		form.setPrevHandler((String)MapUtil.get(formMap, "prevHandler", String.class, null));
		form.setPostHandler((String)MapUtil.get(formMap, "postHandler", String.class, null));
		
		return form;
	}
	
	/**
	 * 获取实例表单
	 * 
	 * @param globalMap
	 * @return
	 */
	public static IForm getForm(Map<String, Object> globalMap) {
		// Start forms live under "instForm" rather than "form".
		Map<String, Object> formMap = (Map<String, Object>) globalMap.get("instForm");
		if (BeanUtils.isEmpty(formMap)) {
			return null;
		}
		IForm form = new DefaultForm();
		getBaseForm(formMap, form);
		return form;
	}
	
	/**
	 * Copies the fields shared by both form kinds into the supplied form, changing it in place;
	 * the type is set only for a non-empty string, so a missing type leaves the form's own
	 * default.
	 */
	private static void getBaseForm(Map<String, Object> formMap, IForm form){
		String type = (String)MapUtil.get(formMap, "type", String.class, null);
		if (StringUtil.isNotEmpty(type)) {
			form.setType(FormCategory.get(type));
		}
		form.setVersion((Integer)MapUtil.get(formMap, "version", Integer.class, 0));
		form.setTemplateId((String)MapUtil.get(formMap, "templateId", String.class, null));
		form.setTemplateName((String)MapUtil.get(formMap, "templateName", String.class, null));
		form.setMobileVersion((Integer)MapUtil.get(formMap, "mobileVersion", Integer.class, 0));
		form.setFormValue((String)MapUtil.get(formMap, "formValue", String.class, null));
		form.setMobileValue((String)MapUtil.get(formMap, "mobileValue", String.class, null));
		form.setName((String)MapUtil.get(formMap, "name", String.class, null));
		form.setMobileName((String)MapUtil.get(formMap, "mobileName", String.class, null));
		form.setEditUrl((String)MapUtil.get(formMap, "editUrl", String.class, null));
		form.setMobileUrl((String)MapUtil.get(formMap, "mobileUrl", String.class, null));
		
		//权限
		final String DEFAULT_RIGHTS = "{}";
		// Each rights block is first read as a nested map and serialised to JSON. If the stored
		// value is already a string, the Map cast throws and the catch reads it again as a string,
		// storing "{}" when it is blank. For example, a map {"f1":"r"} is stored as the text
		// {"f1":"r"}, and a blank string is stored as {}.
		try {
			Map<String, Object> editFormRightsMap = (Map<String, Object>)MapUtil.get(formMap, "editFormRights", null, new HashMap<String, Object>());
			form.setEditFormRights(JacksonUtil.toJsonString(editFormRightsMap));
		} catch (Exception e) {
			String editFormRights = (String)MapUtil.get(formMap, "editFormRights", null, DEFAULT_RIGHTS);
			form.setEditFormRights(StringUtil.isBlank(editFormRights) ? DEFAULT_RIGHTS : editFormRights);
		}
		
		try {
			Map<String, Object> mobileFormRightsMap = (Map<String, Object>)MapUtil.get(formMap, "mobileFormRights", null, new HashMap<String, Object>());
			form.setMobileFormRights(JacksonUtil.toJsonString(mobileFormRightsMap));
		} catch (Exception e) {
			String mobileFormRights = (String)MapUtil.get(formMap, "mobileFormRights", null, DEFAULT_RIGHTS);
			form.setMobileFormRights(StringUtil.isBlank(mobileFormRights) ? DEFAULT_RIGHTS : mobileFormRights);
		}
		
		try {
			Map<String, Object> subDataRightsMap = (Map<String, Object>)MapUtil.get(formMap, "subDataRights", null, new HashMap<String, Object>());
			form.setSubDataRights(JacksonUtil.toJsonString(subDataRightsMap));
		} catch (Exception e) {
			String subDataRightsMap = (String)MapUtil.get(formMap, "subDataRights", null, DEFAULT_RIGHTS);
			form.setSubDataRights(StringUtil.isBlank(subDataRightsMap) ? DEFAULT_RIGHTS : subDataRightsMap);
		}
	}

	/**
	 * 获取扩展属性
	 * 
	 * @param globalMap
	 * @return
	 */
	public static List<Attribute> getAttributes(Map<String, Object> globalMap) {
		Map<String, Object> attributesMap = (Map<String, Object>) globalMap.get("attributes");
		// Returns null, not an empty list, when no attributes are configured, so callers must
		// handle null.
		if (BeanUtils.isEmpty(attributesMap)) {
			return null;
		}
		List<Attribute> list = new ArrayList<>();
		Set<Entry<String, Object>> entries = attributesMap.entrySet();
		for (Entry<String, Object> entry : entries) {
			String key = entry.getKey();
			// A null value becomes the empty string and any other value its toString form, so the
			// number 5 is stored as "5".
			String value = Optional.ofNullable(entry.getValue()).orElse("").toString();
			list.add(new Attribute(key, value));
		}

		return list;
	}
}
