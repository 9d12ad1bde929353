/*
 * Works out who executes a process node. createVariableMap merges the instance record, its engine
 * variables and the current user into one map. findByDefIdNodeIdData copies or builds that map and
 * hands the node's rules to calc. calc evaluates one group of rules at a time, and calcRule folds
 * each rule's calculation items together through user-calc plugins. getHisByNode is a separate
 * path that reads recorded approvals instead of rules. Repositories, the reader and the plugin
 * factory are looked up through AppUtil on every call, and a null bean mostly ends in an empty
 * result rather than an error.
 */
package com.lc.ibps.bpmn.activiti.identity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

/**
 * 节点执行人服务：取节点的人员设置（plugins/userAssign 的人员规则），经人员计算插件算出执行人。
 * <p>
 * 规则按组号从小到大计算，第一个算出人员的组为结果（组内各规则的结果合并）；一条规则内的各计算项按 logicCal
 * （or 并、and 交、exclude 排除）依次运算。规则算不出人且 useDefault 时，开始节点后的第一个节点取发起人。
 */
@Service
public class BpmIdentityServiceImpl implements BpmIdentityService {

	private static final Logger logger = LoggerFactory.getLogger(BpmIdentityServiceImpl.class);

	@Override
	public Map<String, Object> createVariableMap(String instId) {
		// The map starts empty, so a blank or unknown instId still returns a map that holds only
		// curUser and, as a fallback, startUser.
		Map<String, Object> vars = new HashMap<String, Object>();
		if (!isBlank(instId)) {
			BpmInstRepository instRepository = AppUtil.getBean(BpmInstRepository.class);
			// The running instance is tried first and the history table second, so finished
			// instances still supply their creator and business key.
			BpmInstPo inst = instRepository == null ? null : instRepository.get(instId);
			if (inst == null && instRepository != null) {
				inst = instRepository.getHistoryById(instId);
			}
			if (inst != null) {
				String bpmnInstId = inst.getBpmnInstId();
				NatProInstService natProInstService = AppUtil.getBean(NatProInstService.class);
				// A bpmnInstId of "0" counts as having no engine instance, so engine variables are
				// skipped for it.
				if (natProInstService != null && !isBlank(bpmnInstId) && !"0".equals(bpmnInstId)) {
					try {
						Map<String, Object> engineVars = natProInstService.getVariables(bpmnInstId);
						if (engineVars != null) {
							vars.putAll(engineVars);
						}
					} catch (RuntimeException e) {
						logger.debug("no engine variables for {}: {}", bpmnInstId, e.getMessage());
					}
				}
				// startUser is resolved in this order: the engine's startUser, then ibpsStartUser,
				// then the instance creator. For example, {ibpsStartUser:"u1"} gives startUser
				// "u1".
				if (isBlank(vars.get("startUser"))) {
					Object startUser = vars.get("ibpsStartUser");
					vars.put("startUser", isBlank(startUser) ? inst.getCreateBy() : startUser);
				}
				// instanceId_ is always overwritten with the instance's own id, while an
				// engine-supplied businessKey_ is kept.
				vars.put("instanceId_", inst.getId());
				if (!vars.containsKey("businessKey_")) {
					vars.put("businessKey_", inst.getBizKey());
				}
			}
		}
		String curUser = ContextUtil.getCurrentUserId();
		if (!isBlank(curUser)) {
			vars.put("curUser", curUser);
		}
		if (isBlank(vars.get("startUser")) && !isBlank(curUser)) {
			vars.put("startUser", curUser);
		}
		return vars;
	}

	@Override
	public List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> variables, String defId, String instId, String nodeId,
			boolean calcRules, boolean useDefault) {
		// A non-String startUser is turned into text with String.valueOf; a missing one stays null
		// so that the overload below does not override it.
		Object startUser = variables == null ? null : variables.get("startUser");
		return findByDefIdNodeIdData(variables, startUser == null ? null : String.valueOf(startUser), defId, instId, nodeId, calcRules, useDefault);
	}

	@Override
	public List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> variables, String startUser, String defId, String instId,
			String nodeId, boolean calcRules, boolean useDefault) {
		List<BpmIdentity> result = new ArrayList<BpmIdentity>();
		IBpmDefineReader reader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmNodeDefine node = reader == null ? null : reader.getNode(defId, nodeId);
		// A missing reader or unknown node returns an empty list before useDefault is considered.
		if (node == null) {
			return result;
		}
		// The caller's map is copied so the puts below never change it; when no map is given, one
		// is built from instId.
		Map<String, Object> vars = variables == null ? createVariableMap(instId) : new HashMap<String, Object>(variables);
		// An explicit startUser argument wins over any startUser already in the variables.
		if (!isBlank(startUser)) {
			vars.put("startUser", startUser);
		}
		if (!isBlank(instId) && !vars.containsKey("instanceId_")) {
			vars.put("instanceId_", instId);
		}
		if (isBlank(vars.get("curUser")) && !isBlank(ContextUtil.getCurrentUserId())) {
			vars.put("curUser", ContextUtil.getCurrentUserId());
		}
		if (calcRules) {
			List<UserAssignRule> rules = getRules(node);
			result.addAll(calc(rules, vars));
		}
		// The starter fallback applies only when nothing was calculated (or calcRules is false)
		// and the node directly follows a start node with no parent.
		if (result.isEmpty() && useDefault && isFirstNode(node)) {
			Object user = vars.get("startUser");
			if (!isBlank(user)) {
				result.add(DefaultBpmIdentity.getIdentityByUserId(String.valueOf(user)));
			}
		}
		return result;
	}

	@Override
	public List<BpmIdentity> getHisByNode(String instId, String nodeId) {
		List<BpmIdentity> result = new ArrayList<BpmIdentity>();
		if (isBlank(instId) || isBlank(nodeId)) {
			return result;
		}
		// History records are preferred; the live approval table is queried only when history
		// yields nothing.
		List<BpmApprovePo> approves = new ArrayList<BpmApprovePo>();
		BpmApproveHisRepository hisRepository = AppUtil.getBean(BpmApproveHisRepository.class);
		if (hisRepository != null) {
			List<BpmApprovePo> his = hisRepository.queryHistorys(instId);
			if (his != null) {
				approves.addAll(his);
			}
		}
		BpmApproveRepository repository = AppUtil.getBean(BpmApproveRepository.class);
		if (approves.isEmpty() && repository != null) {
			List<BpmApprovePo> list = repository.getByInstId(instId);
			if (list != null) {
				approves.addAll(list);
			}
		}
		// Keyed by auditor id in first-seen order, so a person who approved several times appears
		// once with the first recorded name; blank and "-1" auditors are skipped.
		Map<String, BpmIdentity> users = new LinkedHashMap<String, BpmIdentity>();
		for (BpmApprovePo approve : approves) {
			if (!nodeId.equals(approve.getTaskKey())) {
				continue;
			}
			String auditor = approve.getAuditor();
			if (isBlank(auditor) || "-1".equals(auditor) || users.containsKey(auditor)) {
				continue;
			}
			users.put(auditor, new DefaultBpmIdentity(auditor, approve.getAuditorName(), BpmIdentity.TYPE_EMPLOYEE));
		}
		result.addAll(users.values());
		return result;
	}

	/**
	 * 节点的人员规则
	 */
	private static List<UserAssignRule> getRules(IBpmNodeDefine node) {
		// A non-empty parsed rule list takes precedence; otherwise the raw json of the context is
		// parsed.
		UserAssignPluginContext context = node.getPluginContext(UserAssignPluginContext.class);
		if (context == null) {
			return new ArrayList<UserAssignRule>();
		}
		if (context.getRuleList() != null && !context.getRuleList().isEmpty()) {
			return context.getRuleList();
		}
		return UserAssignRuleJsonParser.parse(context.getJson());
	}

	/**
	 * 按人员规则计算身份
	 */
	public List<BpmIdentity> calc(List<UserAssignRule> rules, Map<String, Object> vars) {
		List<BpmIdentity> result = new ArrayList<BpmIdentity>();
		if (rules == null || rules.isEmpty()) {
			return result;
		}
		BpmPluginSessionFactory factory = AppUtil.getBean(BpmPluginSessionFactory.class);
		// The session may be null when the factory bean is absent; it is passed to the plugins
		// unchanged.
		BpmUserCalcPluginSession session = factory == null ? null : factory.buildBpmUserCalcPluginSession(vars, null);
		// A copy is sorted so the caller's list keeps its order, and the stable sort keeps the
		// order of rules inside one group.
		List<UserAssignRule> sorted = new ArrayList<UserAssignRule>(rules);
		Collections.sort(sorted, new Comparator<UserAssignRule>() {
			@Override
			public int compare(UserAssignRule o1, UserAssignRule o2) {
				return Integer.compare(o1.getGroupNo(), o2.getGroupNo());
			}
		});
		// The loop walks runs of equal groupNo. With groups [1,1,2], if both group-1 rules yield
		// nobody and group 2 yields u3, the result is [u3]. If group 1 yields u1, group 2 is never
		// evaluated.
		int i = 0;
		while (i < sorted.size()) {
			int groupNo = sorted.get(i).getGroupNo();
			Map<String, BpmIdentity> group = new LinkedHashMap<String, BpmIdentity>();
			while (i < sorted.size() && sorted.get(i).getGroupNo() == groupNo) {
				for (BpmIdentity identity : calcRule(sorted.get(i), session)) {
					// Identities from different rules of the same group are merged and
					// deduplicated by type and id.
					group.put(key(identity), identity);
				}
				i++;
			}
			if (!group.isEmpty()) {
				result.addAll(group.values());
				return result;
			}
		}
		return result;
	}

	private List<BpmIdentity> calcRule(UserAssignRule rule, BpmUserCalcPluginSession session) {
		Map<String, BpmIdentity> current = new LinkedHashMap<String, BpmIdentity>();
		// A rule without calculation items yields nobody, so its group can only succeed through
		// its other rules.
		if (rule.getCalcPluginContextList() == null) {
			return new ArrayList<BpmIdentity>();
		}
		boolean first = true;
		for (IBpmPluginContext context : rule.getCalcPluginContextList()) {
			IBpmUserCalcPlugin plugin = getPlugin(context);
			// Items without a resolvable plugin are skipped without clearing the first flag, so
			// the next real item still seeds the result.
			if (plugin == null) {
				continue;
			}
			List<BpmIdentity> identities = plugin.execute(session, context.getBpmPluginDefine());
			Map<String, BpmIdentity> calculated = new LinkedHashMap<String, BpmIdentity>();
			if (identities != null) {
				for (BpmIdentity identity : identities) {
					// Identities that are null or have a null id are dropped before combining.
					if (identity != null && identity.getId() != null) {
						calculated.put(key(identity), identity);
					}
				}
			}
			String logic = context.getBpmPluginDefine() instanceof UserCalcPluginDefine
					? ((UserCalcPluginDefine) context.getBpmPluginDefine()).getLogicCal() : UserCalcPluginDefine.LOGIC_OR;
			// The first item seeds the result unless its logic is exclude, in which case it adds
			// nothing. Example: A{u1,u2} or, then B{u2,u3} and gives {u2}; a further C{u2} exclude
			// gives {}.
			if (first || UserCalcPluginDefine.LOGIC_OR.equals(logic) || logic == null) {
				if (!UserCalcPluginDefine.LOGIC_EXCLUDE.equals(logic)) {
					current.putAll(calculated);
				}
			} else if (UserCalcPluginDefine.LOGIC_AND.equals(logic)) {
				current.keySet().retainAll(calculated.keySet());
			} else if (UserCalcPluginDefine.LOGIC_EXCLUDE.equals(logic)) {
				current.keySet().removeAll(calculated.keySet());
			} else {
				current.putAll(calculated);
			}
			first = false;
		}
		return new ArrayList<BpmIdentity>(current.values());
	}

	private static IBpmUserCalcPlugin getPlugin(IBpmPluginContext context) {
		// UserCalcPluginContext also implements IUserQueryPluginContext, so it normally resolves
		// here; the branch below covers a missing bean by creating the default plugin directly.
		if (context instanceof IUserQueryPluginContext) {
			Class<? extends IBpmUserCalcPlugin> clazz = ((IUserQueryPluginContext) context).getUserQueryPluginClass();
			IBpmUserCalcPlugin plugin = clazz == null ? null : AppUtil.getBean(clazz);
			if (plugin != null) {
				return plugin;
			}
		}
		if (context instanceof UserCalcPluginContext) {
			IBpmUserCalcPlugin plugin = AppUtil.getBean(DefaultUserCalcPlugin.class);
			return plugin != null ? plugin : new DefaultUserCalcPlugin();
		}
		// Other context types return null and are skipped by calcRule.
		return null;
	}

	private static String key(BpmIdentity identity) {
		// The type prefix keeps an employee "1" distinct from an org "1" when deduplicating.
		return identity.getType() + ":" + identity.getId();
	}

	/**
	 * 开始节点后的第一个节点
	 */
	private static boolean isFirstNode(IBpmNodeDefine node) {
		for (IBpmNodeDefine income : node.getIncomeNodeList()) {
			// Only a start node with no parent node define counts, so a node behind a nested start
			// does not receive the starter fallback.
			if (NodeType.START.equals(income.getType()) && income.getParentBpmNodeDefine() == null) {
				return true;
			}
		}
		return false;
	}

	private static boolean isBlank(Object o) {
		// Objects whose string form is only whitespace count as blank as well.
		return o == null || String.valueOf(o).trim().isEmpty();
	}
}
