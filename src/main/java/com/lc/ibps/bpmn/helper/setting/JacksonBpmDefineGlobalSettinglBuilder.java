/*
 * Builds the global settings of a process definition from the "global" section of a parsed setting
 * map. buildGlobal reads the id and then fills each part of BpmDefineGlobal in turn: the
 * business-object binding, the global and start forms and the extended attributes through
 * JacksonBpmDefineCommonSettinglBuilder, then form opinions, variables, notifications and
 * auto-start. Missing or empty sections give null. Notifications and auto-start settings are
 * stored as JSON strings rather than as objects.
 */
package com.lc.ibps.bpmn.helper.setting;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class JacksonBpmDefineGlobalSettinglBuilder {

	/**
	 * 构建全局配置
	 * 
	 * @return
	 */
	public static BpmDefineGlobal buildGlobal(Map<String, Object> settingMap) {
		// Precondition: settingMap must hold a "global" map; if it is absent, the globalMap.get
		// call below throws NullPointerException.
		Map<String, Object> globalMap = (Map<String, Object>) settingMap.get("global");
		BpmDefineGlobal global = new BpmDefineGlobal();

		String id = (String) globalMap.get("id");
		global.setId(id);

		// 全局业务数据
		ProcBoDefine boDefine = getBoDef(globalMap);
		global.setBo(boDefine);

		// 全局表单
		IExtForm globalForm = JacksonBpmDefineCommonSettinglBuilder.getExtForm(globalMap);
		global.setGlobalForm(globalForm);

		// 发起表单
		IForm instForm = JacksonBpmDefineCommonSettinglBuilder.getForm(globalMap);
		global.setInstForm(instForm);

		// 流程表单意见
		List<ProcFormOpinion> formOpinionList = getFormOpinions(globalMap);
		global.setFormOpinionList(formOpinionList);

		// 扩展属性
		List<Attribute> attributes = JacksonBpmDefineCommonSettinglBuilder.getAttributes(globalMap);
		global.setAttributes(attributes);

		// 流程变量
		List<IBpmVariableDefine> variables = getVariables(globalMap);
		global.setVariables(variables);

		// 流程通知
		List<Map<String, Object>> procNotifyList = (List<Map<String, Object>>) MapUtil.get(globalMap, "procNotify", null, new ArrayList<>());
		// 将List<Map<String, Object>>转换为字符串
		String procNotify = JacksonUtil.toJsonString(procNotifyList);
		global.setProcNotify(procNotify);

		// 自动发起
		String autoStartString = getAutoStart(globalMap);
		global.setAutoStart(autoStartString);

		return global;
	}

	/**
	 * 获得自动启动
	 *
	 * @param globalMap
	 * @return
	 */
	private static String getAutoStart(Map<String, Object> globalMap) {
		// Returns null when no auto-start is configured, so the global setting then carries no
		// auto-start JSON.
		Map<String, Object> autoStartMap = (Map<String, Object>) globalMap.get("autoStart");
		if (BeanUtils.isEmpty(autoStartMap)) {
			return null;
		}

		BpmAutoStartPo po = new BpmAutoStartPo();
		po.setData((String) MapUtil.get(autoStartMap, "data", String.class, null));
		po.setStartUser((String) MapUtil.get(autoStartMap, "startUser", String.class, null));
		po.setBoCode((String) MapUtil.get(autoStartMap, "boCode", String.class, null));
		po.setBoVersion((Integer) MapUtil.get(autoStartMap, "boVersion", Integer.class, 0));
		po.setFormKey((String) MapUtil.get(autoStartMap, "formKey", String.class, null));
		po.setJobs((String) MapUtil.get(autoStartMap, "jobs", String.class, null));
		po.setFormVersion((Integer) MapUtil.get(autoStartMap, "formVersion", Integer.class, 0));
		// The tenant comes from the current TenantContext, not from the map, so the result depends
		// on which tenant is active when the definition is built.
		po.setTenantId(TenantContext.getCurrentTenantId());

		// The whole PO is serialised to a JSON string, and that string is what BpmDefineGlobal
		// stores.
		return JacksonUtil.toJsonString(po);
	}

	/**
	 * 获取全局业务数据
	 * 
	 * @param globalMap
	 * @return
	 */
	private static ProcBoDefine getBoDef(Map<String, Object> globalMap) {
		Map<String, Object> boMap = (Map<String, Object>) globalMap.get("bo");
		if (BeanUtils.isEmpty(boMap)) {
			return null;
		}
		ProcBoDefine bo = new ProcBoDefine();
		// The BO key is read from the "code" entry, not from a "key" entry.
		bo.setKey((String) MapUtil.get(boMap, "code", String.class, null));
		bo.setName((String) MapUtil.get(boMap, "name", String.class, null));
		bo.setVersion((Integer) MapUtil.get(boMap, "version", Integer.class, 0));
		// saveTable is true only when saveMode equals "table" ignoring case: "TABLE" gives true,
		// while any other mode gives false, and so does a missing mode because
		// equalsIgnoreCase(null) returns false. saveType keeps the raw mode string.
		bo.setSaveTable("table".equalsIgnoreCase((String) boMap.get("saveMode")));
		bo.setSaveType((String) boMap.get("saveMode"));

		return bo;
	}

	/**
	 * 获取表单意见配置
	 * 
	 * @param globalMap
	 * @return
	 */
	private static List<ProcFormOpinion> getFormOpinions(Map<String, Object> globalMap) {
		Map<String, Object> formOpinionsMap = (Map<String, Object>) globalMap.get("formOpinions");
		if (BeanUtils.isEmpty(formOpinionsMap)) {
			return null;
		}
		Set<Entry<String, Object>> entries = formOpinionsMap.entrySet();
		List<ProcFormOpinion> list = new ArrayList<>();
		// Each entry key becomes the opinion key, and its value must be a map. The map's nodeId
		// entry is stored as JSON text, so a list of ids stays a JSON array, and its
		// bpmOpinionHide flag is passed with null as the fallback.
		for (Entry<String, Object> entry : entries) {
			String key = entry.getKey();
			Map<String, Object> valueMap = (Map<String, Object>) entry.getValue();
			list.add(new ProcFormOpinion(key, JacksonUtil.toJsonString(valueMap.get("nodeId")), (Boolean) MapUtil.get(valueMap, "bpmOpinionHide", Boolean.class, null)));
		}
		return list;
	}

	/**
	 * 获取流程变量
	 * 
	 * @param globalMap
	 * @return
	 */
	private static List<IBpmVariableDefine> getVariables(Map<String, Object> globalMap) {
		// Variables arrive as a list of maps, one per variable; an absent or empty list gives null
		// rather than an empty list.
		List<Map<String, Object>> variablesMaps = (List<Map<String, Object>>) globalMap.get("variables");
		if (BeanUtils.isEmpty(variablesMaps)) {
			return null;
		}

		List<IBpmVariableDefine> list = new ArrayList<>();

		for (Map<String, Object> o : variablesMaps) {
			IBpmVariableDefine var = new BpmVariableDefine();
			var.setName((String) MapUtil.get(o, "name", String.class, null));
			var.setKey((String) MapUtil.get(o, "key", String.class, null));
			var.setDataType((String) MapUtil.get(o, "dataType", String.class, null));
			// The required flag is read from "isRequired", with false as the fallback.
			var.setRequired((Boolean) MapUtil.get(o, "isRequired", Boolean.class, false));
			var.setDefaultVal(MapUtil.get(o, "defaultVal", String.class, null));
			var.setDescription((String) MapUtil.get(o, "description", String.class, null));
			var.setNodeId((String) MapUtil.get(o, "nodeId", String.class, null));
			list.add(var);
		}

		return list;
	}

}
