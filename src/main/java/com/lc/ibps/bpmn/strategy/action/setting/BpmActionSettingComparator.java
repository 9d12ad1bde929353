/*
 * Orders action settings by ascending sn; a null sn on the first argument throws.
 */
package com.lc.ibps.bpmn.strategy.action.setting;

import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

import java.util.Comparator;

public class BpmActionSettingComparator implements Comparator<BpmDefineActionSettingPo> {

	@Override
	public int compare(BpmDefineActionSettingPo data1, BpmDefineActionSettingPo data2) {
		return data1.getSn().compareTo(data2.getSn());
	}

}
