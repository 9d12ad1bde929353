/*
 * Reads operation notice records through the inherited findByKey. loadCascade loads one notice and
 * attaches its receiver rows, which are read straight from the receiver query DAO rather than
 * through a repository.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.repository.BpmOperNotifyRepository;

/**
 * BpmOperNotify 仓库实现
 */
@Repository
public class BpmOperNotifyRepositoryImpl extends AbstractRepository<String, BpmOperNotifyPo, BpmOperNotify> implements BpmOperNotifyRepository {

	/**
	 * Query DAO for the notices themselves, returned to the base class by getQueryDao.
	 */
	private BpmOperNotifyQueryDao bpmOperNotifyQueryDao;

	@Autowired
	public void setBpmOperNotifyQueryDao(BpmOperNotifyQueryDao bpmOperNotifyQueryDao) {
		this.bpmOperNotifyQueryDao = bpmOperNotifyQueryDao;
	}

	@Override
	public Class<BpmOperNotifyPo> getPoClass() {
		return BpmOperNotifyPo.class;
	}

	@Override
	protected IQueryDao<String, BpmOperNotifyPo> getQueryDao() {
		return bpmOperNotifyQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the runtime cache name with the execution, instance history and business link
		// repositories.
		return "ibps.bpm.running";
	}

	/**
	 * Receiver DAO, used only by loadCascade.
	 */
	private BpmOperNotifyRecerQueryDao bpmOperNotifyRecerQueryDao;

	@Autowired
	public void setBpmOperNotifyRecerQueryDao(BpmOperNotifyRecerQueryDao bpmOperNotifyRecerQueryDao) {
		this.bpmOperNotifyRecerQueryDao = bpmOperNotifyRecerQueryDao;
	}

	@Override
	public BpmOperNotifyPo loadCascade(String id) {
		// A blank id returns null before any lookup is made.
		if (StringUtil.isBlank(id)) {
			return null;
		}
		BpmOperNotifyPo po = get(id);
		if (po != null) {
			// Runs only when the notice exists. It queries findByMainId with the notice id as
			// notifyId, the same statement and name that
			// BpmCirculateRecerRepositoryImpl.findByMainId uses.
			List<BpmOperNotifyRecerPo> recers = bpmOperNotifyRecerQueryDao.findByKey("findByMainId", b().a("notifyId", id).p());
			po.setBpmOperNotifyRecerPoList(recers);
		}
		return po;
	}
}
