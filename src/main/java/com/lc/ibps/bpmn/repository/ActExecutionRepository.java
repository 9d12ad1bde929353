package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

/**
 * Adds no methods; only the inherited IRepository operations, keyed by String ids.
 */
public interface ActExecutionRepository extends IRepository<String, ActExecutionPo, ActExecution> {

}
