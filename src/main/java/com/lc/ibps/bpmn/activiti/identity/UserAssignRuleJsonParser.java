package com.lc.ibps.bpmn.activiti.identity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * 人员规则 JSON（设计器数据）解析为人员规则：
 * 规则数组 [{name, description, groupNo, calcs:[{pluginType, source, ids, names, vars, nodeId, logicCal, extract}]}]；
 * 也接受只有人员计算项的数组（作为一条规则）或单个规则对象。
 */
public final class UserAssignRuleJsonParser {

	/**
	 * Reads JSON into plain Map, List, String and Number values, so every shape below is told
	 * apart with instanceof checks.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private UserAssignRuleJsonParser() {
	}

	/**
	 * 解析人员规则 JSON，空或格式错误时返回空列表
	 */
	public static List<UserAssignRule> parse(String json) {
		List<UserAssignRule> rules = new ArrayList<UserAssignRule>();
		if (json == null || json.trim().isEmpty()) {
			return rules;
		}
		Object data;
		try {
			// A parse failure gives an empty list, the same as blank input, rather than an
			// exception.
			data = MAPPER.readValue(json.trim(), Object.class);
		} catch (Exception e) {
			return rules;
		}
		parseObject(data, rules);
		return rules;
	}

	/**
	 * 解析已读成 Map/List 的人员规则数据
	 */
	@SuppressWarnings("unchecked")
	public static void parseObject(Object data, List<UserAssignRule> rules) {
		if (data instanceof Collection) {
			// Items without "calcs" are gathered into one extra rule with group number 1, added
			// after all the explicit rules.
			List<IBpmPluginContext> looseCalcs = new ArrayList<IBpmPluginContext>();
			for (Object item : (Collection<Object>) data) {
				if (!(item instanceof Map)) {
					continue;
				}
				Map<String, Object> map = (Map<String, Object>) item;
				if (isRule(map)) {
					// The default group number is the position in the output, so the third rule
					// gets 3 unless it sets groupNo.
					rules.add(toRule(map, rules.size() + 1));
				} else {
					IBpmPluginContext calc = toCalc(map);
					if (calc != null) {
						looseCalcs.add(calc);
					}
				}
			}
			if (!looseCalcs.isEmpty()) {
				rules.add(new UserAssignRule(null, looseCalcs, 1));
			}
		} else if (data instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) data;
			if (isRule(map)) {
				rules.add(toRule(map, 1));
			} else if (map.get("rules") != null) {
				parseObject(map.get("rules"), rules);
			} else if (map.get("users") instanceof Collection) {
				parseObject(map.get("users"), rules);
			} else {
				IBpmPluginContext calc = toCalc(map);
				if (calc != null) {
					List<IBpmPluginContext> calcs = new ArrayList<IBpmPluginContext>();
					calcs.add(calc);
					rules.add(new UserAssignRule(null, calcs, 1));
				}
			}
		}
	}

	private static boolean isRule(Map<String, Object> map) {
		// Only the key is checked, so "calcs": null still makes a rule, one with no calcs.
		return map.containsKey("calcs");
	}

	@SuppressWarnings("unchecked")
	private static UserAssignRule toRule(Map<String, Object> map, int defaultGroupNo) {
		UserAssignRule rule = new UserAssignRule();
		rule.setName(str(map.get("name")));
		rule.setDescription(str(map.get("description")));
		rule.setGroupNo(toInt(map.get("groupNo"), defaultGroupNo));
		Object calcs = map.get("calcs");
		if (calcs instanceof Collection) {
			for (Object item : (Collection<Object>) calcs) {
				if (item instanceof Map) {
					IBpmPluginContext calc = toCalc((Map<String, Object>) item);
					if (calc != null) {
						rule.getCalcPluginContextList().add(calc);
					}
				}
			}
		}
		return rule;
	}

	/**
	 * 一个人员计算项转换为插件上下文
	 */
	public static UserCalcPluginContext toCalc(Map<String, Object> map) {
		// The first non-blank scalar among the alias keys wins. A calc with no type is dropped,
		// and null is returned.
		String type = first(map, "pluginType", "type", "partyType", "calcType");
		if (type == null) {
			return null;
		}
		UserCalcPluginDefine define = new UserCalcPluginDefine();
		define.setPluginType(type);
		define.setSource(first(map, "source"));
		define.setVars(first(map, "vars", "var", "varName", "variable"));
		define.setNodeId(first(map, "nodeId", "node"));
		String logic = first(map, "logicCal", "logic");
		define.setLogicCal(logic == null ? UserCalcPluginDefine.LOGIC_OR : logic);
		define.setExtract(first(map, "extract"));
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		// Keys are tried in order, stopping at the first one that yields ids. So "ids": [] falls
		// through to "userIds".
		for (String key : new String[] { "ids", "userIds", "partyIds", "users", "executors", "value", "id" }) {
			if (map.containsKey(key)) {
				collect(map.get(key), ids, names);
				if (!ids.isEmpty()) {
					break;
				}
			}
		}
		// Separate name keys are read only when the id entries gave no names, for example when the
		// ids were plain strings.
		if (names.isEmpty()) {
			for (String key : new String[] { "names", "userNames", "partyNames" }) {
				if (map.containsKey(key)) {
					collect(map.get(key), names, null);
					break;
				}
			}
		}
		define.setIds(ids);
		define.setNames(names);
		// A copy of the raw map is kept. The JSON stays null if serialization fails.
		define.setData(new LinkedHashMap<String, Object>(map));
		String json;
		try {
			json = MAPPER.writeValueAsString(map);
		} catch (Exception e) {
			json = null;
		}
		return new UserCalcPluginContext(define, json);
	}

	@SuppressWarnings("unchecked")
	private static void collect(Object value, List<String> ids, List<String> names) {
		if (value == null) {
			return;
		}
		if (value instanceof Collection) {
			for (Object item : (Collection<Object>) value) {
				if (item instanceof Map) {
					Map<String, Object> m = (Map<String, Object>) item;
					// Entries without an id are skipped, and a name is added only together with
					// its id.
					String id = first(m, "id", "userId", "partyId", "value", "key");
					if (id != null) {
						ids.add(id);
						if (names != null) {
							String name = first(m, "name", "userName", "partyName", "label");
							names.add(name == null ? "" : name);
						}
					}
				} else if (item != null) {
					addSplit(ids, String.valueOf(item));
				}
			}
		} else if (value instanceof Map) {
			List<Object> list = new ArrayList<Object>();
			list.add(value);
			collect(list, ids, names);
		} else {
			String text = String.valueOf(value).trim();
			// Strings that look like JSON, such as "[{\"id\":\"u1\"}]", are parsed and collected
			// again. Other text is split on commas.
			if (text.startsWith("[") || text.startsWith("{")) {
				try {
					collect(MAPPER.readValue(text, Object.class), ids, names);
					return;
				} catch (Exception e) {
					// 不是 JSON，按逗号分隔处理
				}
			}
			addSplit(ids, text);
		}
	}

	private static void addSplit(List<String> list, String text) {
		// For example, " a, b,,a " gives [a, b]: parts are trimmed, and blanks and duplicates are
		// dropped.
		for (String part : text.split(",")) {
			String s = part.trim();
			if (!s.isEmpty() && !list.contains(s)) {
				list.add(s);
			}
		}
	}

	private static String first(Map<String, Object> map, String... keys) {
		for (String key : keys) {
			Object v = map.get(key);
			// Nested values are skipped, so a list under "type" never becomes its toString text.
			if (v instanceof Collection || v instanceof Map) {
				continue;
			}
			String s = str(v);
			if (s != null && !s.trim().isEmpty()) {
				return s.trim();
			}
		}
		return null;
	}

	private static String str(Object v) {
		return v == null ? null : String.valueOf(v);
	}

	private static int toInt(Object v, int def) {
		// Numbers are truncated by intValue, so 2.9 becomes 2. Null or non-numeric text gives the
		// default.
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? def : Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
