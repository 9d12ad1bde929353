/*
 * Computes identities from user-assignment rules. query sorts the rules by groupNo and evaluates
 * one group at a time, stopping at the first group that yields anyone. queryRule runs every
 * user-calc plugin of a single rule and concatenates the results. All plugins receive the same
 * pluginSession.
 */
package com.lc.ibps.bpmn.plugin.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;

/**
 * 按人员规则计算身份：规则按组号分组，按组号顺序计算，第一个算出人员的组即为结果
 */
public class UserAssignRuleQueryHelper {

	private UserAssignRuleQueryHelper() {
	}

	public static List<BpmIdentity> query(List<UserAssignRule> rules, BpmUserCalcPluginSession pluginSession) {
		List<BpmIdentity> result = new ArrayList<BpmIdentity>();
		if (BeanUtils.isEmpty(rules)) {
			return result;
		}
		// Sorts a copy, so the caller's list order is untouched. Collections.sort is stable, so
		// rules with equal groupNo keep their given order.
		List<UserAssignRule> sorted = new ArrayList<UserAssignRule>(rules);
		Collections.sort(sorted, new Comparator<UserAssignRule>() {
			@Override
			public int compare(UserAssignRule o1, UserAssignRule o2) {
				return Integer.compare(o1.getGroupNo(), o2.getGroupNo());
			}
		});
		int i = 0;
		while (i < sorted.size()) {
			int groupNo = sorted.get(i).getGroupNo();
			// The LinkedHashSet keeps first-seen order and drops identities that are equal by
			// BpmIdentity's equals and hashCode. A person found by two rules in a group therefore
			// appears once.
			Set<BpmIdentity> identities = new LinkedHashSet<BpmIdentity>();
			// After sorting, each group is a contiguous run. This loop consumes exactly one run
			// and leaves i at the start of the next.
			while (i < sorted.size() && sorted.get(i).getGroupNo() == groupNo) {
				identities.addAll(queryRule(sorted.get(i), pluginSession));
				i++;
			}
			// Example: rules with groups 2, 1, 2 sort to 1, 2, 2. If group 1 finds nobody, both
			// group-2 rules run and their union is returned. If no group finds anyone, the result
			// is empty.
			if (!identities.isEmpty()) {
				result.addAll(identities);
				return result;
			}
		}
		return result;
	}

	/**
	 * 一条规则：其全部人员计算插件结果的合集
	 */
	public static List<BpmIdentity> queryRule(UserAssignRule rule, BpmUserCalcPluginSession pluginSession) {
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		if (rule == null || rule.getCalcPluginContextList() == null) {
			return list;
		}
		for (IBpmPluginContext context : rule.getCalcPluginContextList()) {
			// Only contexts that name a user-calc plugin class take part. Others, such as
			// ServicePluginContext, are skipped.
			if (!(context instanceof IUserQueryPluginContext)) {
				continue;
			}
			Class<? extends IBpmUserCalcPlugin> clazz = ((IUserQueryPluginContext) context).getUserQueryPluginClass();
			// The plugin instance comes from AppUtil.getBean. A null class or a null bean skips
			// the context.
			IBpmUserCalcPlugin plugin = clazz == null ? null : AppUtil.getBean(clazz);
			if (plugin == null) {
				continue;
			}
			// Exceptions thrown by a plugin are not caught here and propagate to the caller.
			List<BpmIdentity> identities = plugin.execute(pluginSession, context.getBpmPluginDefine());
			if (identities != null) {
				// Duplicates across plugins are kept at this stage; query removes them within each
				// group.
				list.addAll(identities);
			}
		}
		return list;
	}
}
