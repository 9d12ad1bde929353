/*
 * Rewrites the condition settings of one node inside a BPMN process XML, through
 * DefTransFormUtil.converConditionXml. It does this either on a stored definition, which it loads,
 * rewrites and writes back, or on XML passed in, which it only transforms and returns.
 */
package com.lc.ibps.bpmn.core.engine.def;

import com.lc.ibps.bpmn.api.service.BpmDefConditionService;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * @desc 流程条件设置的服务实现类
 */
@org.springframework.stereotype.Service
@Transactional
public class BpmDefConditionServiceImpl implements BpmDefConditionService {
	private BpmDefineRepository bpmDefineRepository;
	private BpmDefine bpmDefDomain;

	@Autowired
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
	public void setBpmDefDomain(BpmDefine bpmDefDomain) {
		this.bpmDefDomain = bpmDefDomain;
	}

	/**
	 * Reads the stored BPMN XML of the definition with this ID, puts the rewritten text on that
	 * definition's XML record and saves it through the domain object, inside the class-level
	 * transaction.
	 */
	public void saveCondition(String defId, String nodeId, Map<String, Object> para) throws Exception {
		BpmDefinePo bpmDef = bpmDefineRepository.get(defId);
		String bpmnXml = bpmDef.getBpmnXml();
		bpmnXml = DefTransFormUtil.converConditionXml(nodeId, para, bpmnXml);
		BpmDefineXmlPo defData = bpmDef.getBpmDefineXmlPo();
		defData.setBpmnXml(bpmnXml);
		bpmDefDomain.updateBpmXmlPo(defData);
	}

	@Override
	public String saveConditionByXml(String bpmnXml, String nodeId, Map<String, Object> para) throws Exception {
		// Nothing is persisted; the caller receives the rewritten XML.
		bpmnXml = DefTransFormUtil.converConditionXml(nodeId, para, bpmnXml);
		return bpmnXml;
	}
}
