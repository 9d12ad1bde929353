/*
 * Declares a repository for ActHiTaskInst objects, keyed by String ids with ActHiTaskInstPo as the
 * entity, and adds nothing to IRepository.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.ActHiTaskInst;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;

public interface ActHiTaskInstRepository extends IRepository<String, ActHiTaskInstPo, ActHiTaskInst> {

}
