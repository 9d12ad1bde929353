/*
 * Sets the creator name on process-instance history records and on instance records from each
 * record's createBy user id. Both methods collect the distinct creator ids, make one PartyUtil
 * lookup, and then copy names onto the records in place.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BpmInstHisBuilder {

	public static void build(List<BpmInstHisPo> bpmInstHisList) {
		if (BeanUtils.isEmpty(bpmInstHisList))
			return;

		// The set removes duplicates, so each creator id is looked up once even when it created
		// many records.
		Set<String> idSet = new HashSet<String>();
		for (BpmInstHisPo po : bpmInstHisList) {
			idSet.add(po.getCreateBy());
		}

		Map<String, PartyEntityPo> userMap = PartyUtil.findByIds(new ArrayList<String>(idSet));

		for (BpmInstHisPo po : bpmInstHisList) {
			PartyEntityPo entiy = userMap.get(po.getCreateBy());
			// A record whose creator is not found keeps whatever creator value it already had.
			if (BeanUtils.isNotEmpty(entiy)) {
				po.setCreator(entiy.getName());
			}
		}
	}
	
	public static void buildInst(List<BpmInstPo> bpmInstList) {
		if (BeanUtils.isEmpty(bpmInstList))
	            return;
	        
		Set<String> idSet = new HashSet<String>();
		for (BpmInstPo po : bpmInstList) {
			idSet.add(po.getCreateBy());
		}
	            
		Map<String, PartyEntityPo> userMap = PartyUtil.findByIds(new ArrayList<String>(idSet));

		for (BpmInstPo po : bpmInstList) {
			PartyEntityPo entiy = userMap.get(po.getCreateBy());
			if (BeanUtils.isNotEmpty(entiy)) {
				po.setCreator(entiy.getName());
			}
		}
          }

}
