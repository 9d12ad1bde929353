/*
 * Declares a String-keyed repository for BpmOperNotify, adding only a cascade load of one record
 * by id.
 */
package com.lc.ibps.bpmn.repository;


import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

public interface BpmOperNotifyRepository extends IRepository<String, BpmOperNotifyPo, BpmOperNotify> {

	BpmOperNotifyPo loadCascade(String id);

}
