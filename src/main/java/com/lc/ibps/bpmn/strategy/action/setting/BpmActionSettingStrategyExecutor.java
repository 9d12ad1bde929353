/*
 * Runs a node's action settings in ascending sn order, finding each strategy as a Spring bean
 * named from the setting's mode and keeping it in a static cache. If any setting used update or
 * insertOrUpdate mode and the cache-clear property allows it, the ibps.bo cache region is flushed
 * after all settings have run.
 */
package com.lc.ibps.bpmn.strategy.action.setting;

import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmVariable;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BpmActionSettingStrategyExecutor  {

	/**
	 * Keyed by mode; shared by every caller and kept for the whole run of the application.
	 */
	private static Map<String,BpmActionSettingStrategy> strategyMap = Maps.newConcurrentMap();

	/**
	 * 获取策略
	 *
	 * @param mode
	 * @return
	 */
	private static BpmActionSettingStrategy get(String mode) {
		BpmActionSettingStrategy strategy = strategyMap.get(mode);
		if (Objects.isNull(strategy)) {
			// The bean name is the mode followed by BpmActionSettingStrategy, for example update
			// gives updateBpmActionSettingStrategy.
			strategy = (BpmActionSettingStrategy) AppUtil.getBean(StringUtil.build(mode, "BpmActionSettingStrategy"));
			strategyMap.put(mode, strategy);
		}
		return strategy;
	}

	public static  void sort(List<BpmDefineActionSettingPo> settings){
		// The list is sorted in place, so the caller sees the new order afterwards.
		if(BeanUtils.isEmpty(settings) || settings.size()<2)return ;
		Collections.sort(settings, new BpmActionSettingComparator());
	}
	
	/**
	 * 根据动作设置列表执行相应策略
	 *
	 * @param cmd
	 * @param settings
	 * @param nodeDef
	 * @param delegateTask
	 */
	public static void execute(ActionCmd cmd,List<BpmDefineActionSettingPo> settings, IBpmNodeDefine nodeDef, BpmVariable delegateTask) {
		if(BeanUtils.isEmpty(settings)) return ;
		sort(settings);
		BpmActionSettingStrategy strategy = null;
 		boolean clearable = false;
		for(BpmDefineActionSettingPo setting : settings){
			 strategy=get(setting.getMode());
			 strategy.execute(cmd, setting, nodeDef, delegateTask);
			 // Only these two modes mark the BO cache for flushing; other modes leave it as it is.
			 if("update".equals(setting.getMode()) || "insertOrUpdate".equals(setting.getMode())){
				 clearable = true;
			 }
		}
		// The property defaults to true, so the flush happens unless it is set to false; an
		// exception from any strategy ends the loop and skips the flush.
		boolean clear = AppUtil.getProperty("bpm.node.action.cache.clear", Boolean.class, true);
		//执行完成后清除二级缓存
		if(clearable && clear) {
			J2CacheUtil.flush("ibps.bo");
		}
	}

}
