/*
 * Looks up circulation receiver rows, which belong to a parent notice through notifyId. Both
 * finders go through the inherited findByKey. The second one also narrows the result by receiver
 * id.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmCirculateRecer;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;
import com.lc.ibps.bpmn.repository.BpmCirculateRecerRepository;

/**
 * BpmCirculateRecer 仓库实现
 */
@Repository
public class BpmCirculateRecerRepositoryImpl extends AbstractRepository<String, BpmCirculateRecerPo, BpmCirculateRecer> implements BpmCirculateRecerRepository {

	/**
	 * Query DAO returned to the base class by getQueryDao. It stays null until Spring calls the
	 * setter.
	 */
	private BpmCirculateRecerQueryDao bpmCirculateRecerQueryDao;

	@Autowired
	public void setBpmCirculateRecerQueryDao(BpmCirculateRecerQueryDao bpmCirculateRecerQueryDao) {
		this.bpmCirculateRecerQueryDao = bpmCirculateRecerQueryDao;
	}

	@Override
	public Class<BpmCirculateRecerPo> getPoClass() {
		return BpmCirculateRecerPo.class;
	}

	@Override
	protected IQueryDao<String, BpmCirculateRecerPo> getQueryDao() {
		return bpmCirculateRecerQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The cache name bpmCirculate is used by no other repository in this document.
		return "bpmCirculate";
	}

	@Override
	public List<BpmCirculateRecerPo> findByMainId(String notifyId) {
		// Returns all receivers of one notice. The parameter name notifyId and the statement name
		// findByMainId are the same ones BpmOperNotifyRepositoryImpl uses when it loads receivers
		// directly.
		return findByKey("findByMainId", "findIdsByMainId", b().a("notifyId", notifyId).p());
	}

	@Override
	public List<BpmCirculateRecerPo> findByMainIdRecId(String notifyId, String receiverId) {
		// Returns a list rather than one row, so repeated rows for the same notice and receiver
		// all come back.
		return findByKey("findByMainIdRecId", "findIdsByMainIdRecId", b().a("notifyId", notifyId).a("receiverId", receiverId).p());
	}
}
