/*
 * Fills the display fields of agent records: agent and delegator names, plus the process
 * definition id and name looked up by definition key. The list form makes two passes. The first
 * gathers every agent and delegator id, and for condition-type records it first replaces the agent
 * id with the ids from that record's condition rows. One batch name lookup through PartyUtil then
 * serves the second pass, which writes the names. The single-record form does the same for one
 * record, looking up at most two ids, and both forms change the passed objects in place.
 */
package com.lc.ibps.bpmn.builder;

import com.google.common.collect.Sets;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringCollections;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.repository.BpmAgentConditionRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 代理人{@link BpmAgentPo} 构建器
 *
 */
@SuppressWarnings("unchecked")
public class BpmAgentBuilder {

	/**
	 * <pre>
	 * 构建BpmAgentPo实体列表
	 * </pre>
	 *
	 * @param bpmAgentList
	 */
	public static void build(List<BpmAgentPo> bpmAgentList) {
		if (BeanUtils.isEmpty(bpmAgentList))
			return;

		BpmAgentConditionRepository bpmAgentConditionRepository = AppUtil.getBean(BpmAgentConditionRepository.class);

		Set<String> agentIds = Sets.newLinkedHashSet();
		// Reused for every record and cleared at the top of each pass; the linked set drops
		// duplicate ids and keeps first-seen order.
		Set<String> curAgentIds = Sets.newLinkedHashSet();
		BpmAgentConditionPo bpmAgentConditionPo = null;
		List<BpmAgentConditionPo> conditionPoList = null;
		for (BpmAgentPo po : bpmAgentList) {
			curAgentIds.clear();
			if (BpmAgentPo.AGENT_TYPE_CONDITION.equals(po.getAgentType())) {
				// A condition-type agent keeps its real agents in condition rows keyed by the
				// record's id, so the stored agent id is overwritten here.
				conditionPoList = bpmAgentConditionRepository.findByMainId(po.getId());
				for (Iterator<BpmAgentConditionPo> it = conditionPoList.iterator(); it.hasNext();) {
					bpmAgentConditionPo = it.next();
					curAgentIds.add(bpmAgentConditionPo.getAgenterId());
				}

				// Conditions naming a, b, a give {a, b} stored as one string, which the second
				// pass splits on commas; the delegator is not in the set yet, so it never ends up
				// in the stored agent id.
				po.setAgenterId(StringCollections.toString(curAgentIds));
			} else {
				curAgentIds.add(po.getAgenterId());
			}

			// The delegator is added only to the lookup set, so its name is fetched in the same
			// batch.
			curAgentIds.add(po.getDelegatorId());
			if (BeanUtils.isNotEmpty(po.getProcDefKey())) {
				BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
				// The definition is fetched once per record that has a key, with no sharing
				// between records.
				IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(po.getProcDefKey(), false);
				po.setProcDefId(bpmDefine.getDefId());
				po.setProcDefName(bpmDefine.getName());
			}

			agentIds.addAll(curAgentIds);
		}

		Map<String, String> entityMap = null;
		List<String> ids = null;
		ids = new ArrayList<String>(agentIds);
		// A single lookup covers all agent and delegator ids of the whole list.
		entityMap = PartyUtil.findNamesByIds(ids);

		for (BpmAgentPo po : bpmAgentList) {
			curAgentIds.clear();
			// A condition-type record with an empty agent id falls through to the single-id
			// branch.
			if (BpmAgentPo.AGENT_TYPE_CONDITION.equals(po.getAgentType()) && BeanUtils.isNotEmpty(po.getAgenterId())) {
				String agenterIdStr = po.getAgenterId();
				String[] agenterIds = agenterIdStr.split(",");
				for (String id : agenterIds) {
					// Names go into a set, so two agents with the same name show once, and an id
					// missing from the map adds null.
					curAgentIds.add(entityMap.get(id));
				}
				po.setAgenterName(StringCollections.toString(curAgentIds));
			} else {
				po.setAgenterName(entityMap.get(po.getAgenterId()));
			}

			po.setDelegatorName(entityMap.get(po.getDelegatorId()));
		}
	}

	/**
	 * 构建对象。
	 *
	 * @param bpmAgent
	 */
	public static void build(BpmAgentPo bpmAgent) {
		if (BeanUtils.isEmpty(bpmAgent))
			return;

		List<String> ids = new ArrayList<String>();
		if (BeanUtils.isNotEmpty(bpmAgent.getAgenterId())) {
			ids.add(bpmAgent.getAgenterId());
		}
		if (BeanUtils.isNotEmpty(bpmAgent.getDelegatorId())) {
			ids.add(bpmAgent.getDelegatorId());
		}
		if (BeanUtils.isNotEmpty(ids)) {
			Map<String, String> entityMap = PartyUtil.findNamesByIds(ids);
			// An absent id yields an empty name, while an id the lookup does not find yields null.
			bpmAgent.setAgenterName((BeanUtils.isNotEmpty(bpmAgent.getAgenterId()) ? entityMap.get(bpmAgent.getAgenterId()) : ""));
			bpmAgent.setDelegatorName((BeanUtils.isNotEmpty(bpmAgent.getDelegatorId()) ? entityMap.get(bpmAgent.getDelegatorId()) : ""));
		}

		if (BeanUtils.isNotEmpty(bpmAgent.getProcDefKey())) {
			BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
			IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(bpmAgent.getProcDefKey(), false);
			bpmAgent.setProcDefId(bpmDefine.getDefId());
			bpmAgent.setProcDefName(bpmDefine.getName());
		}
	}

}
