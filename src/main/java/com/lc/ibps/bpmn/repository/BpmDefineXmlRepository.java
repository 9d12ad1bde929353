package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefineXml;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

public interface BpmDefineXmlRepository extends IRepository<String, BpmDefineXmlPo, BpmDefineXml> {

	/**
	 * Boxed Boolean: unboxing it in a condition throws if an implementation returns null.
	 */
	Boolean checkPrintTempalteUsed(String[] printTemIds);
}
