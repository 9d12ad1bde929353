package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmExecErr;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

/**
 * Adds no methods; only the inherited IRepository operations, keyed by String ids.
 */
public interface BpmExecErrRepository extends IRepository<String, BpmExecErrPo, BpmExecErr> {

}
