/*
 * Turns the designer's setting JSON into a BpmDefineSetting: the global block goes to the global
 * builder, and each node map is copied field by field into a BpmDefineNode. Typed parts such as
 * attributes, buttons, trigger flows, reminders, action settings and call activity become objects,
 * while users, notify, jump rules, sign rule, privileges, conditions and service are re-serialized
 * to JSON strings for BpmDefineXmlBuilder to embed. Most keys of the wrong shape are skipped
 * rather than rejected.
 */
package com.lc.ibps.bpmn.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.ITrigerFlow;
import com.lc.ibps.bpmn.helper.setting.JacksonBpmDefineCommonSettinglBuilder;
import com.lc.ibps.bpmn.helper.setting.JacksonBpmDefineGlobalSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineCallActivity;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineNodeUserRange;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

/**
 * 解析流程设计器提交的设置 json：{global:{...}, nodes:[{id, node_type, attributes, buttons, form, ...}]}
 * （与 helper.data 下的构建器生成的数据结构一致）
 */
public class BpmDefineSettinglBuilder {

	/**
	 * Unknown properties are ignored, so extra designer fields do not break convertValue into the
	 * PO and button classes.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private BpmDefineSettinglBuilder() {
	}

	@SuppressWarnings("unchecked")
	public static BpmDefineSetting build(String json) {
		BpmDefineSetting setting = new BpmDefineSetting();
		// Blank input yields an empty setting, not null; unparsable JSON becomes an
		// IllegalArgumentException carrying the parser message.
		if (StringUtil.isBlank(json)) {
			return setting;
		}
		Map<String, Object> settingMap;
		try {
			settingMap = MAPPER.readValue(json, Map.class);
		} catch (Exception e) {
			throw new IllegalArgumentException("illegal setting json: " + e.getMessage(), e);
		}
		if (settingMap.get("global") instanceof Map) {
			// The whole map is handed over, not just the global entry, and only when global is an
			// object.
			setting.setGlobal(JacksonBpmDefineGlobalSettinglBuilder.buildGlobal(settingMap));
		}
		Object nodes = settingMap.get("nodes");
		if (nodes instanceof List) {
			for (Object node : (List<Object>) nodes) {
				// Non-object entries in nodes are dropped silently.
				if (node instanceof Map) {
					setting.getNodes().add(buildNode((Map<String, Object>) node));
				}
			}
		}
		return setting;
	}

	@SuppressWarnings("unchecked")
	private static BpmDefineNode buildNode(Map<String, Object> nodeMap) {
		BpmDefineNode node = new BpmDefineNode();
		node.setId(str(nodeMap.get("id")));
		node.setName(str(nodeMap.get("node_name")));
		node.setNodeType(str(nodeMap.get("node_type")));
		node.setParentId(str(nodeMap.get("parentId")));

		if (nodeMap.get("attributes") instanceof Map) {
			node.setAttributeMap((Map<String, Object>) nodeMap.get("attributes"));
			// attributeMap keeps the raw map; the list comes from the common builder and is never
			// left null here.
			List<Attribute> attributes = JacksonBpmDefineCommonSettinglBuilder.getAttributes(nodeMap);
			node.setAttributes(attributes == null ? new ArrayList<Attribute>() : attributes);
		}
		if (nodeMap.get("buttons") instanceof List) {
			node.setButtons(convertList(nodeMap.get("buttons"), Button.class));
		}
		// An empty form object is treated as absent.
		if (nodeMap.get("form") instanceof Map && BeanUtils.isNotEmpty(nodeMap.get("form"))) {
			node.setForm(JacksonBpmDefineCommonSettinglBuilder.getExtForm(nodeMap));
		}
		if (nodeMap.get("userRange") instanceof Map) {
			Map<String, Object> range = (Map<String, Object>) nodeMap.get("userRange");
			BpmDefineNodeUserRange userRange = new BpmDefineNodeUserRange();
			userRange.setId(str(range.get("id")));
			userRange.setName(str(range.get("name")));
			userRange.setFilter(str(range.get("filter")));
			node.setUserRange(userRange);
		}
		if (nodeMap.get("trigerFlows") instanceof List) {
			List<ITrigerFlow> trigerFlows = new ArrayList<ITrigerFlow>();
			trigerFlows.addAll(convertList(nodeMap.get("trigerFlows"), BpmTrigerFlowPo.class));
			node.setTrigerFlows(trigerFlows);
		}
		if (nodeMap.get("reminders") instanceof List) {
			// When reminders is missing the setter is not called; BpmTaskReminder.save treats a
			// null list as leave unchanged.
			node.setReminders(convertList(nodeMap.get("reminders"), BpmTaskReminderPo.class));
		}
		node.setActionSettings(buildActionSettings(nodeMap.get("actionSettings")));
		if (nodeMap.get("scripts") instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) nodeMap.get("scripts")).entrySet()) {
				node.getScripts().put(entry.getKey(), str(entry.getValue()));
			}
		}
		// These values are kept as JSON text; toJson returns null for absent keys, which the XML
		// builder then omits.
		node.setUsers(toJson(nodeMap.get("users")));
		node.setProcNotify(toJson(nodeMap.get("procNotify")));
		node.setJumpRules(toJson(nodeMap.get("jumpRules")));
		node.setSignRule(toJson(nodeMap.get("signRule")));
		node.setPrivileges(toJson(nodeMap.get("privileges")));
		node.setConditions(toJson(nodeMap.get("conditions")));
		node.setService(toJson(nodeMap.get("service")));
		if ("sendTask".equals(node.getNodeType()) || "receiveTask".equals(node.getNodeType())) {
			// Send and receive tasks keep the entire node map as their message JSON.
			node.setMessage(toJson(nodeMap));
		}
		if (nodeMap.get("callActivity") instanceof Map) {
			Map<String, Object> callMap = (Map<String, Object>) nodeMap.get("callActivity");
			BpmDefineCallActivity callActivity = new BpmDefineCallActivity();
			callActivity.setFlowKey(str(callMap.get("flowKey")));
			callActivity.setFlowName(str(callMap.get("flowName")));
			// Flags accept a JSON boolean or the string true; anything else is false.
			callActivity.setParallel(Boolean.TRUE.equals(callMap.get("isParallel")) || "true".equals(str(callMap.get("isParallel"))));
			callActivity.setSupportMuliInstance(Boolean.TRUE.equals(callMap.get("supportMuliInstance"))
					|| "true".equals(str(callMap.get("supportMuliInstance"))));
			Object sub = callMap.get("setting");
			// A string setting is kept verbatim; anything else is serialized.
			callActivity.setSetting(sub instanceof String ? (String) sub : toJson(sub));
			node.setCallActivity(callActivity);
		}
		return node;
	}

	/**
	 * 事件策略：{start|end|create|complete: [ {action, mode, sn, target} ] 或其 json 串}，类型为 key+"Script"
	 */
	@SuppressWarnings("unchecked")
	private static List<BpmDefineActionSettingPo> buildActionSettings(Object actionSettings) {
		List<BpmDefineActionSettingPo> list = new ArrayList<BpmDefineActionSettingPo>();
		if (!(actionSettings instanceof Map)) {
			return list;
		}
		// Example: {start:[{action:a},{action:b,sn:5}]} gives two rows typed startScript with sn 0
		// and 5; a string value is parsed as a JSON list first, and an unparsable string skips
		// that key.
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) actionSettings).entrySet()) {
			Object value = entry.getValue();
			List<Object> items = null;
			if (value instanceof List) {
				items = (List<Object>) value;
			} else if (value instanceof String && StringUtil.isNotBlank((String) value)) {
				try {
					items = MAPPER.readValue((String) value, List.class);
				} catch (Exception e) {
					items = null;
				}
			}
			if (items == null) {
				continue;
			}
			// The counter advances per object item even when an explicit sn wins, so a third item
			// without sn gets 2; non-object items do not advance it.
			int sn = 0;
			for (Object item : items) {
				if (!(item instanceof Map)) {
					continue;
				}
				Map<String, Object> map = (Map<String, Object>) item;
				BpmDefineActionSettingPo po = new BpmDefineActionSettingPo();
				String type = str(map.get("type"));
				po.setType(StringUtil.isNotBlank(type) ? type : StringUtil.build(entry.getKey(), "Script"));
				po.setActionName(str(map.get("action")));
				po.setMode(str(map.get("mode")));
				Object target = map.get("target");
				// A string target is kept as is; other targets are serialized, and a missing one
				// stays null.
				po.setTarget(target instanceof String ? (String) target : toJson(target));
				Object order = map.get("sn");
				po.setSn(order instanceof Number ? ((Number) order).intValue() : sn);
				sn++;
				list.add(po);
			}
		}
		return list;
	}

	private static <T> List<T> convertList(Object value, Class<T> clazz) {
		if (!(value instanceof List)) {
			return Collections.emptyList();
		}
		List<T> list = new ArrayList<T>();
		for (Object item : (List<?>) value) {
			// Null items are skipped; each other item is converted through the lenient mapper.
			if (item == null) {
				continue;
			}
			list.add(MAPPER.convertValue(item, clazz));
		}
		return list;
	}

	private static String str(Object value) {
		return value == null ? null : value.toString();
	}

	private static String toJson(Object value) {
		if (value == null) {
			return null;
		}
		// Serialization failures yield null, which callers treat like an absent value.
		try {
			return MAPPER.writeValueAsString(value);
		} catch (Exception e) {
			return null;
		}
	}
}
