/*
 * Declares a repository for BpmBusRel rows. It adds one lookup that takes a business key together
 * with a form identifier and returns a single row, and one that lists rows for a process instance.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmBusRel;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

public interface BpmBusRelRepository extends IRepository<String, BpmBusRelPo, BpmBusRel> {

	BpmBusRelPo getByBusKey(String businessKey, String formIdentify);

	List<BpmBusRelPo> getByInst(String procInstId);

}
