/*
 * Agent resolution in two passes: findAgents gathers, for each listed executor, the enabled agents
 * whose scope covers a process key, and validateAgent then drops agents outside their time window
 * and condition agents whose conditions all fail. Both return new lists but narrow the condition
 * lists on the agent objects themselves.
 */
package com.lc.ibps.bpmn.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentDefPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;

/**
 * 代理查找与校验：按流程找出执行人的有效代理，并校验代理期限与条件
 */
public class BpmAgentValidator {

	private static final Logger logger = LoggerFactory.getLogger(BpmAgentValidator.class);

	private BpmAgentValidator() {
	}

	/**
	 * 执行人（用户）在该流程上的代理：全部代理、部分代理（代理流程含该流程）、条件代理（条件含该流程）
	 */
	public static List<BpmAgentPo> findAgents(String procDefKey, List<Map<String, String>> userList) {
		List<BpmAgentPo> result = new ArrayList<BpmAgentPo>();
		if (BeanUtils.isEmpty(userList)) {
			return result;
		}
		BpmAgentRepository repository = AppUtil.getBean(BpmAgentRepository.class);
		for (Map<String, String> user : userList) {
			// Each executor map is read only for its id; entries with a blank id are skipped.
			String userId = user.get("id");
			if (StringUtil.isBlank(userId)) {
				continue;
			}
			List<BpmAgentPo> agents = repository.findByDelegatorId(userId);
			if (BeanUtils.isEmpty(agents)) {
				continue;
			}
			for (BpmAgentPo agent : agents) {
				if (!BpmAgentPo.ENABLED.equals(agent.getIsEnabled())) {
					continue;
				}
				// The row is reloaded with its cascaded def and condition lists before matching; a
				// null reload is skipped.
				BpmAgentPo full = repository.loadCascade(agent.getId());
				if (full == null) {
					continue;
				}
				if (BpmAgentPo.AGENT_TYPE_ALL.equals(full.getAgentType())) {
					result.add(full);
				} else if (BpmAgentPo.AGENT_TYPE_PART.equals(full.getAgentType())) {
					// A partial agent matches through its def list or its own process key, e.g.
					// key leave matches if any def row has leave.
					if (containsDef(full.getBpmAgentDefPoList(), procDefKey) || (procDefKey != null && procDefKey.equals(full.getProcDefKey()))) {
						result.add(full);
					}
				} else if (BpmAgentPo.AGENT_TYPE_CONDITION.equals(full.getAgentType())) {
					List<BpmAgentConditionPo> conditions = new ArrayList<BpmAgentConditionPo>();
					if (full.getBpmAgentConditionPoList() != null) {
						for (BpmAgentConditionPo condition : full.getBpmAgentConditionPoList()) {
							// Conditions with a blank key apply to every process; the agent is
							// kept only if some condition survives and its own key is blank or
							// equal.
							if (StringUtil.isBlank(condition.getProcDefKey()) || condition.getProcDefKey().equals(procDefKey)) {
								conditions.add(condition);
							}
						}
					}
					if (!conditions.isEmpty() && (StringUtil.isBlank(full.getProcDefKey()) || full.getProcDefKey().equals(procDefKey))) {
						full.setBpmAgentConditionPoList(conditions);
						result.add(full);
					}
				}
			}
		}
		return result;
	}

	private static boolean containsDef(List<BpmAgentDefPo> defs, String procDefKey) {
		// A blank key or an empty def list never matches.
		if (BeanUtils.isEmpty(defs) || StringUtil.isBlank(procDefKey)) {
			return false;
		}
		for (BpmAgentDefPo def : defs) {
			if (procDefKey.equals(def.getProcDefKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 只保留在有效期内的代理；条件代理只保留条件（Groovy 表达式）成立的条件
	 */
	public static List<BpmAgentPo> validateAgent(List<BpmAgentPo> agents, Map<String, Object> vars) {
		List<BpmAgentPo> result = new ArrayList<BpmAgentPo>();
		if (BeanUtils.isEmpty(agents)) {
			return result;
		}
		Date now = new Date();
		for (BpmAgentPo agent : agents) {
			// Bounds are inclusive: an agent whose effective or expiry time equals now is kept.
			if (agent.getEffectiveTime() != null && now.before(agent.getEffectiveTime())) {
				continue;
			}
			if (agent.getExpiryTime() != null && now.after(agent.getExpiryTime())) {
				continue;
			}
			if (BpmAgentPo.AGENT_TYPE_CONDITION.equals(agent.getAgentType())) {
				List<BpmAgentConditionPo> matched = new ArrayList<BpmAgentConditionPo>();
				if (agent.getBpmAgentConditionPoList() != null) {
					for (BpmAgentConditionPo condition : agent.getBpmAgentConditionPoList()) {
						// Each condition is evaluated against vars; only matching conditions stay,
						// and an agent with none left is dropped.
						if (isConditionTrue(condition.getCondition(), vars)) {
							matched.add(condition);
						}
					}
				}
				if (matched.isEmpty()) {
					continue;
				}
				agent.setBpmAgentConditionPoList(matched);
			}
			result.add(agent);
		}
		return result;
	}

	private static boolean isConditionTrue(String condition, Map<String, Object> vars) {
		// Blank conditions count as true; a missing engine, a null result or a thrown exception,
		// logged as a warning, count as false.
		if (StringUtil.isBlank(condition)) {
			return true;
		}
		GroovyScriptEngine engine = AppUtil.getBean(GroovyScriptEngine.class);
		if (engine == null) {
			return false;
		}
		try {
			Boolean result = engine.executeBoolean(condition, vars);
			return result != null && result;
		} catch (Exception e) {
			logger.warn("agent condition [{}] failed: {}", condition, e.getMessage());
			return false;
		}
	}
}
