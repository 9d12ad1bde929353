/*
 * Declares a String-keyed repository for BpmSignature rows, adding one list lookup by definition
 * id.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmSignature;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

public interface BpmSignatureRepository extends IRepository<String, BpmSignaturePo, BpmSignature> {

	List<BpmSignaturePo> findByDefId(String defId);

}
