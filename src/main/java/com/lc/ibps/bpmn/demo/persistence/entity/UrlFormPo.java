/*
 * Persistent record for a URL form submission that holds a display name and the raw JSON it came
 * from. getFromJson builds a fresh record from submitted JSON.
 */
package com.lc.ibps.bpmn.demo.persistence.entity;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 自定义url表单数据（示例）：表 IBPS_BPM_URL_FORM，主键为业务主键
 */
public class UrlFormPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/** 名称 */
	protected String name;
	/** 表单数据 json */
	protected String data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * 由表单提交的 json 构建：name 取自 json 的 name 字段，data 保存整段 json
	 */
	@SuppressWarnings("unchecked")
	public UrlFormPo getFromJson(String json) {
		// This instance's own fields are ignored; every call returns a new object.
		UrlFormPo po = new UrlFormPo();
		// The whole JSON text is stored even when parsing below fails.
		po.setData(json);
		try {
			// Example: {"name":5} yields name "5". Malformed JSON, a non-object top level, null
			// input, or the JSON literal null (which gives a null map) all end in the catch and
			// leave name null.
			Map<String, Object> map = new ObjectMapper().readValue(json, Map.class);
			Object name = map.get("name");
			po.setName(name == null ? null : name.toString());
		} catch (Exception e) {
			po.setName(null);
		}
		return po;
	}
}
