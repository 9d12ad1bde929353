/*
 * Resolves the users for a list of assignment rules. It builds one calculation session from the
 * variables, runs each rule's plugin contexts through a plugin bean to collect identities, and
 * passes them all to the BpmIdentityExtractService bean, or a new default instance when none
 * exists, which returns user maps.
 */
package com.lc.ibps.bpmn.api.identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;

/**
 * 按人员规则查询用户的默认实现：规则中的每个人员计算插件上下文，用它自己的插件（没有时用传入的插件）
 * 以插件定义计算身份，再展开成用户。
 */
@Service
public class DefaultUserPluginQueryHelper implements IUserPluginQueryHelper {

	@Override
	public List<Map<String, String>> queryUser(IBpmUserCalcPlugin userQueryPlugin, List<UserAssignRule> userAssignRules,
			Map<String, Object> variables) {
		List<BpmIdentity> identities = new ArrayList<BpmIdentity>();
		// With null or empty rules, no session is built and an empty identity list goes to the
		// extractor.
		if (userAssignRules != null && !userAssignRules.isEmpty()) {
			BpmUserCalcPluginSession session = null;
			BpmPluginSessionFactory sessionFactory = AppUtil.getBean(BpmPluginSessionFactory.class);
			if (sessionFactory != null) {
				// The same session serves every rule; if the factory bean is missing, the session
				// stays null and is passed to the plugins unchanged.
				session = sessionFactory.buildBpmUserCalcPluginSession(variables, null);
			}
			for (UserAssignRule rule : userAssignRules) {
				// Null rules and rules without contexts are skipped.
				if (rule == null || rule.getCalcPluginContextList() == null) {
					continue;
				}
				for (IBpmPluginContext context : rule.getCalcPluginContextList()) {
					// A context's own plugin bean comes first, then the passed plugin; a context
					// for which neither exists contributes nothing.
					IBpmUserCalcPlugin plugin = getPlugin(context, userQueryPlugin);
					if (plugin == null) {
						continue;
					}
					List<BpmIdentity> list = plugin.execute(session, context.getBpmPluginDefine());
					// A plugin may return null, which adds nothing; duplicates across plugins are
					// removed later by the extractor.
					if (list != null) {
						identities.addAll(list);
					}
				}
			}
		}
		BpmIdentityExtractService extractService = AppUtil.getBean(BpmIdentityExtractService.class);
		// Falls back to a directly created default extractor, so the result is still built when no
		// bean is registered.
		if (extractService == null) {
			extractService = new DefaultBpmIdentityExtractService();
		}
		return extractService.extractUser(identities);
	}

	private static IBpmUserCalcPlugin getPlugin(IBpmPluginContext context, IBpmUserCalcPlugin defaultPlugin) {
		// Only an IUserQueryPluginContext can name its own plugin class. A null class, or no bean
		// for it, falls back to defaultPlugin, which may itself be null.
		if (context instanceof IUserQueryPluginContext) {
			Class<? extends IBpmUserCalcPlugin> clazz = ((IUserQueryPluginContext) context).getUserQueryPluginClass();
			if (clazz != null) {
				IBpmUserCalcPlugin plugin = AppUtil.getBean(clazz);
				if (plugin != null) {
					return plugin;
				}
			}
		}
		return defaultPlugin;
	}
}
