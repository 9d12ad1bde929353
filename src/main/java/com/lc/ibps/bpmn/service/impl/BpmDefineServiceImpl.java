/*
 * Thin transactional wrapper over BpmDefineRepository that returns null for blank identifiers
 * instead of querying.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程定义服务：按定义ID或定义key（主版本）取流程定义。
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmDefineServiceImpl implements BpmDefineService {

	private BpmDefineRepository bpmDefineRepository;

	@Autowired
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefId(String defId) {
		// A blank id returns null without touching the repository. Otherwise the second argument
		// is fixed to false, whereas the key lookup forwards its withXml flag.
		if (StringUtil.isBlank(defId)) {
			return null;
		}
		return bpmDefineRepository.getByDefId(defId, false);
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean withXml) {
		if (StringUtil.isBlank(defKey)) {
			return null;
		}
		return bpmDefineRepository.getByDefKey(defKey, withXml);
	}

}
