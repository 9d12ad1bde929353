/*
 * Turns user-assignment rules into designer data. Each rule becomes an ordered map of name,
 * description, groupNo and calcs, where calcs holds each calc plugin context's stored JSON in
 * parsed form. toJson serializes that list, and parseJson decides what each calc entry becomes.
 */
package com.lc.ibps.bpmn.plugin.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * 人员规则与设计器数据的转换：每条规则为 {name, description, groupNo, calcs:[插件配置]}
 */
public class UserAssignRuleParser {

	/**
	 * One ObjectMapper is shared by all calls. Jackson mappers may be shared across threads once
	 * they are configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private UserAssignRuleParser() {
	}

	/**
	 * 人员规则转换为设计器数据
	 */
	public static List<Map<String, Object>> handleMaps(List<UserAssignRule> rules) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (BeanUtils.isEmpty(rules)) {
			return list;
		}
		for (UserAssignRule rule : rules) {
			// LinkedHashMap keeps the keys in the order put, so the JSON lists name, description,
			// groupNo, then calcs.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("name", rule.getName());
			map.put("description", rule.getDescription());
			map.put("groupNo", rule.getGroupNo());
			List<Object> calcs = new ArrayList<Object>();
			if (rule.getCalcPluginContextList() != null) {
				for (IBpmPluginContext context : rule.getCalcPluginContextList()) {
					// Blank JSON gives null and is dropped, so calcs can be shorter than the
					// rule's plugin list.
					Object calc = parseJson(context.getJson());
					if (calc != null) {
						calcs.add(calc);
					}
				}
			}
			// calcs is always present, even as an empty list when the rule has no plugin contexts.
			map.put("calcs", calcs);
			list.add(map);
		}
		return list;
	}

	/**
	 * 人员规则转换为 json
	 */
	public static String toJson(List<UserAssignRule> rules) {
		try {
			return MAPPER.writeValueAsString(handleMaps(rules));
		} catch (Exception e) {
			// Any serialization failure yields an empty JSON array rather than an exception.
			return "[]";
		}
	}

	private static Object parseJson(String json) {
		if (StringUtil.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, Object.class);
		} catch (Exception e) {
			// Text that fails to parse is kept as the raw string, so the designer still receives
			// it.
			return json;
		}
	}
}
