/*
 * Turns one user-calc item into identities. execute switches on the item's pluginType and, for
 * several types, its source. It resolves ids from session variables, approval records, the org
 * service, PartyUtil or a Groovy script, then wraps them as employee or group identities. When the
 * item asks for extraction, the list is passed through the extract service (the bean, or a new
 * default) before it is returned. The session's variable map is read but never written; a script
 * receives a copy of it.
 */
package com.lc.ibps.bpmn.activiti.identity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.identity.DefaultBpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.api.IPartyOrgService;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

/**
 * 人员计算插件：按人员计算项（{@link UserCalcPluginDefine}）从流程变量与组织服务中算出身份。
 * 人员为 employee 身份，组织/岗位/角色/组为组身份（extract 时展开为人员）。
 */
@Component
public class DefaultUserCalcPlugin implements IBpmUserCalcPlugin {

	private static final Logger logger = LoggerFactory.getLogger(DefaultUserCalcPlugin.class);

	/**
	 * These type strings double as identity types for groups and as the lookup type passed to
	 * PartyUtil for org managers.
	 */
	public static final String TYPE_EMPLOYEE = BpmIdentity.TYPE_EMPLOYEE;
	public static final String TYPE_ORG = "org";
	public static final String TYPE_POSITION = "position";
	public static final String TYPE_ROLE = "role";
	public static final String TYPE_GROUP = "group";
	public static final String TYPE_ORG_MANAGER = "orgManager";

	@Override
	public List<BpmIdentity> execute(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDefine) {
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		if (!(pluginDefine instanceof UserCalcPluginDefine)) {
			return list;
		}
		UserCalcPluginDefine define = (UserCalcPluginDefine) pluginDefine;
		// Without a session or variables an empty map is used, so every variable-based source then
		// yields nobody.
		Map<String, Object> vars = pluginSession == null || pluginSession.getVariables() == null
				? new LinkedHashMap<String, Object>() : pluginSession.getVariables();
		String type = define.getPluginType() == null ? "" : define.getPluginType();
		String source = define.getSource() == null ? "" : define.getSource();
		switch (type) {
		// For the user-like types the source decides where ids come from; any other source,
		// including blank, uses the configured ids paired with names by index.
		case "cusers":
		case "user":
		case "users":
		case "employee":
			if ("start".equals(source) || "starter".equals(source)) {
				addUsers(list, ids(getStartUser(vars)));
			} else if ("prev".equals(source) || "prevHandler".equals(source)) {
				addUsers(list, ids(getPrevUser(vars)));
			} else if ("cur".equals(source) || "current".equals(source)) {
				addUsers(list, ids(vars.get("curUser")));
			} else if ("var".equals(source)) {
				addUsers(list, varIds(vars, define.getVars()));
			} else {
				addUsers(list, define.getIds(), define.getNames());
			}
			break;
		// These types ignore source and always resolve a single variable-derived user set.
		case "starter":
		case "start":
		case "startUser":
			addUsers(list, ids(getStartUser(vars)));
			break;
		case "prev":
		case "prevHandler":
		case "prevUser":
			addUsers(list, ids(getPrevUser(vars)));
			break;
		case "var":
		case "variable":
			addUsers(list, varIds(vars, define.getVars()));
			break;
		case "approver":
			// instanceId_ must be a String or absent for this cast; approver takes every approver
			// of the instance, while sameNode restricts them to the item's nodeId.
			addUsers(list, approvers((String) vars.get("instanceId_"), null));
			break;
		case "sameNode":
			addUsers(list, approvers((String) vars.get("instanceId_"), define.getNodeId()));
			break;
		case TYPE_ORG:
		case TYPE_POSITION:
		case TYPE_ROLE:
		case TYPE_GROUP:
			// Ids become group identities of the item's own type, for example role ids become role
			// identities.
			addGroups(list, type, groupIds(define, vars), define.getNames());
			break;
		case TYPE_ORG_MANAGER:
			// Each resolved org is expanded into its manager user ids; no names are attached.
			for (String orgId : groupIds(define, vars)) {
				addUsers(list, PartyUtil.findUserIdsByParty(TYPE_ORG_MANAGER, orgId));
			}
			break;
		case "script":
			addUsers(list, ids(script(define, vars)));
			break;
		default:
			logger.warn("unknown user calc plugin type: {}", type);
			break;
		}
		// Extraction runs after the switch, so it applies to every type, including types that only
		// produced employees.
		if (define.isExtract()) {
			BpmIdentityExtractService extractService = AppUtil.getBean(BpmIdentityExtractService.class);
			if (extractService == null) {
				extractService = new DefaultBpmIdentityExtractService();
			}
			return extractService.extractBpmIdentity(list);
		}
		return list;
	}

	/**
	 * 组的ID：指定的，或发起人、上一步执行人所在的组织
	 */
	private List<String> groupIds(UserCalcPluginDefine define, Map<String, Object> vars) {
		// The cur/current source is not handled here and falls through to the configured ids.
		String source = define.getSource() == null ? "" : define.getSource();
		if ("start".equals(source) || "starter".equals(source)) {
			return orgIdsOfUser(getStartUser(vars));
		}
		if ("prev".equals(source) || "prevHandler".equals(source)) {
			return orgIdsOfUser(getPrevUser(vars));
		}
		if ("var".equals(source)) {
			return varIds(vars, define.getVars());
		}
		return define.getIds();
	}

	private List<String> orgIdsOfUser(Object userId) {
		List<String> ids = new ArrayList<String>();
		IPartyOrgService orgService = AppUtil.getBean(IPartyOrgService.class);
		if (userId == null || orgService == null) {
			return ids;
		}
		// Org ids follow the order of the service result; a null result or null data gives an
		// empty list.
		APIResult<List<PartyOrgPo>> result = orgService.findByUserId(String.valueOf(userId));
		if (result != null && result.getData() != null) {
			for (PartyOrgPo org : result.getData()) {
				ids.add(org.getId());
			}
		}
		return ids;
	}

	private static Object getStartUser(Map<String, Object> vars) {
		// startUser is read first, then ibpsStartUser.
		Object user = vars.get("startUser");
		if (isBlank(user)) {
			user = vars.get("ibpsStartUser");
		}
		return user;
	}

	private static Object getPrevUser(Map<String, Object> vars) {
		// The previous handler falls back to the current user when prevUser is blank.
		Object user = vars.get("prevUser");
		if (isBlank(user)) {
			user = vars.get("curUser");
		}
		return user;
	}

	private static boolean isBlank(Object o) {
		return o == null || String.valueOf(o).trim().isEmpty();
	}

	/**
	 * 实例中已审批的人（指定节点时只取该节点）
	 */
	private static List<String> approvers(String instId, String nodeId) {
		List<String> ids = new ArrayList<String>();
		BpmApproveRepository repository = AppUtil.getBean(BpmApproveRepository.class);
		if (instId == null || repository == null) {
			return ids;
		}
		// A null nodeId means all approvals of the instance; otherwise only those of that node.
		List<BpmApprovePo> approves = nodeId == null ? repository.getByInstId(instId) : repository.getListByInstNodeId(instId, nodeId);
		if (approves == null) {
			return ids;
		}
		for (BpmApprovePo approve : approves) {
			String auditor = approve.getAuditor();
			// Order is preserved and duplicates, blanks and "-1" auditors are dropped.
			if (!isBlank(auditor) && !"-1".equals(auditor) && !ids.contains(auditor)) {
				ids.add(auditor);
			}
		}
		return ids;
	}

	private static Object script(UserCalcPluginDefine define, Map<String, Object> vars) {
		Object script = define.getData().get("script");
		// A missing or blank script yields null, which ids turns into an empty list.
		if (isBlank(script)) {
			return null;
		}
		GroovyScriptEngine engine = AppUtil.getBean(GroovyScriptEngine.class);
		if (engine == null) {
			engine = new GroovyScriptEngine();
		}
		// The script runs on a copy of the variables, so any assignments it makes do not reach the
		// session map.
		return engine.executeObject(String.valueOf(script), new LinkedHashMap<String, Object>(vars));
	}

	private static List<String> varIds(Map<String, Object> vars, String names) {
		List<String> ids = new ArrayList<String>();
		if (names == null) {
			return ids;
		}
		// Names are comma separated and duplicates across variables are dropped. Example: "a, b"
		// with a="u1,u2" and b=["u2","u3"] gives [u1,u2,u3].
		for (String name : names.split(",")) {
			String n = name.trim();
			if (!n.isEmpty()) {
				for (String id : ids(vars.get(n))) {
					if (!ids.contains(id)) {
						ids.add(id);
					}
				}
			}
		}
		return ids;
	}

	/**
	 * 值转换为ID列表：集合、身份、逗号分隔的字符串
	 */
	@SuppressWarnings("unchecked")
	private static List<String> ids(Object value) {
		List<String> ids = new ArrayList<String>();
		if (value == null) {
			return ids;
		}
		// Collections are flattened recursively, maps contribute their "id" entry, and any other
		// value is split on commas. For example " u1 , ,u2" gives [u1,u2].
		if (value instanceof Collection) {
			for (Object item : (Collection<Object>) value) {
				ids.addAll(ids(item));
			}
		} else if (value instanceof BpmIdentity) {
			ids.add(((BpmIdentity) value).getId());
		} else if (value instanceof Map) {
			Object id = ((Map<String, Object>) value).get("id");
			if (id != null) {
				ids.add(String.valueOf(id));
			}
		} else {
			for (String part : String.valueOf(value).split(",")) {
				String s = part.trim();
				if (!s.isEmpty()) {
					ids.add(s);
				}
			}
		}
		return ids;
	}

	private static void addUsers(List<BpmIdentity> list, List<String> ids) {
		addUsers(list, ids, null);
	}

	private static void addUsers(List<BpmIdentity> list, List<String> ids, List<String> names) {
		if (ids == null) {
			return;
		}
		for (int i = 0; i < ids.size(); i++) {
			// Names pair with ids by index; a missing or blank name leaves the identity nameless.
			String name = names != null && names.size() > i && !isBlank(names.get(i)) ? names.get(i) : null;
			list.add(new DefaultBpmIdentity(ids.get(i), name, TYPE_EMPLOYEE));
		}
	}

	private static void addGroups(List<BpmIdentity> list, String type, List<String> ids, List<String> names) {
		if (ids == null) {
			return;
		}
		for (int i = 0; i < ids.size(); i++) {
			String name = names != null && names.size() > i && !isBlank(names.get(i)) ? names.get(i) : null;
			DefaultBpmIdentity identity = new DefaultBpmIdentity(ids.get(i), name, type);
			// groupType is set to the same value as the identity type so extraction can recognise
			// the entry as a group.
			identity.setGroupType(type);
			list.add(identity);
		}
	}
}
