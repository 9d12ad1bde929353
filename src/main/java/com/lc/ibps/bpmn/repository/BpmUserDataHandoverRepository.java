/*
 * Declares repository access for BpmUserDataHandoverPo records. On top of the generic IRepository
 * operations it adds one lookup that takes a list of handover types and returns the matching
 * records.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmUserDataHandover;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;

import java.util.List;

/**
 * 用户数据交接
 * 
 */
public interface BpmUserDataHandoverRepository extends IRepository<String, BpmUserDataHandoverPo, BpmUserDataHandover> {

	public List<BpmUserDataHandoverPo> findByTypes(List<String> dataHandoverTypes);

}
