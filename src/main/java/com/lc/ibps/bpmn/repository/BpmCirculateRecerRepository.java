/*
 * Declares a String-keyed repository for BpmCirculateRecer rows. It adds list lookups by notify id
 * alone and by notify id together with a receiver id.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmCirculateRecer;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;

public interface BpmCirculateRecerRepository extends IRepository<String, BpmCirculateRecerPo, BpmCirculateRecer> {

	List<BpmCirculateRecerPo> findByMainId(String notifyId);

	List<BpmCirculateRecerPo> findByMainIdRecId(String notifyId, String receiverId);

}
