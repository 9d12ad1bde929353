/*
 * Declares a repository for ActTask objects, keyed by String with ActTaskPo entities, and adds no
 * methods beyond IRepository.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.ActTask;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

public interface ActTaskRepository extends IRepository<String, ActTaskPo, ActTask> {

}
