/*
 * Converts between an auto-start definition and its scheduled jobs. toAutoStart reads the
 * definition from JSON and expands its embedded jobs JSON into BpmAutoStartJobPo rows tied to the
 * definition's id. The other two methods map Quartz trigger descriptors to job rows and back by
 * copying job name, trigger name and group.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobTbl;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.common.quartz.vo.TriggerVo;

import java.util.ArrayList;
import java.util.List;

public class BpmAutoStartUtil {

	public static BpmAutoStartPo toAutoStart(String data){
		BpmAutoStartPo dto = JacksonUtil.getDTO(data,BpmAutoStartPo.class);
		// The jobs string is expanded only when it is present. Afterwards it is set to null, so
		// the definition carries its jobs only in the job-row list.
		if(BeanUtils.isNotEmpty(dto) && StringUtil.isNotBlank(dto.getJobs())){
			List<TriggerVo> triggerVos = JacksonUtil.getDTOList(dto.getJobs(), TriggerVo.class);
			List<BpmAutoStartJobPo> bpmAutoStartJobPos = triggerVoToAutoStartJobPo(triggerVos,dto.getId());
			// An empty conversion leaves the job-row list unset instead of assigning an empty
			// list.
			if(BeanUtils.isNotEmpty(bpmAutoStartJobPos)){
				dto.setBpmAutoStartJobPoList(bpmAutoStartJobPos);
			}
			dto.setJobs(null);
		}
		return dto;
	}

	/**
	 * Each trigger gives one row holding the given autoStartId. The row's own id is not set here.
	 */
	public static List<BpmAutoStartJobPo> triggerVoToAutoStartJobPo(List<TriggerVo> triggerVos,String autoStartId){
		if(BeanUtils.isEmpty(triggerVos)){
			return new ArrayList<BpmAutoStartJobPo>();
		}
		List<BpmAutoStartJobPo> data = new ArrayList<>();
		for(TriggerVo triggerVo : triggerVos){
			data.add(Builder.of(BpmAutoStartJobPo::new)
					.with(BpmAutoStartJobTbl::setAutoId,autoStartId)
					.with(BpmAutoStartJobTbl::setJobName,triggerVo.getJobName())
					.with(BpmAutoStartJobTbl::setTrigName,triggerVo.getTrigName())
					.with(BpmAutoStartJobTbl::setGroup,triggerVo.getGroup())
					.build());
		}
		return data;
	}

	public static List<TriggerVo> autoStartJobPoToTriggerVo(List<BpmAutoStartJobPo> data){
		// autoId is not carried back into TriggerVo; only job name, trigger name and group are
		// copied. A null or empty input gives a new empty mutable list.
		if(BeanUtils.isEmpty(data)){
			return new ArrayList<TriggerVo>();
		}
		List<TriggerVo> triggerVos = new ArrayList<>();
		for(BpmAutoStartJobPo autoStartJobPo : data){
			triggerVos.add(Builder.of(TriggerVo::new)
					.with(TriggerVo::setJobName,autoStartJobPo.getJobName())
					.with(TriggerVo::setTrigName,autoStartJobPo.getTrigName())
					.with(TriggerVo::setGroup,autoStartJobPo.getGroup())
					.build());
		}
		return triggerVos;
	}
}
