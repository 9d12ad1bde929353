/*
 * Reads the signature settings of a process definition through the inherited findByKey, using a
 * Spring-injected query DAO. Its one finder returns every setting for a definition id.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmSignature;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;
import com.lc.ibps.bpmn.repository.BpmSignatureRepository;

/**
 * BpmSignature 仓库实现
 */
@Repository
public class BpmSignatureRepositoryImpl extends AbstractRepository<String, BpmSignaturePo, BpmSignature> implements BpmSignatureRepository {

	/**
	 * Query DAO returned to the base class by getQueryDao. It stays null until Spring calls the
	 * setter.
	 */
	private BpmSignatureQueryDao bpmSignatureQueryDao;

	@Autowired
	public void setBpmSignatureQueryDao(BpmSignatureQueryDao bpmSignatureQueryDao) {
		this.bpmSignatureQueryDao = bpmSignatureQueryDao;
	}

	@Override
	public Class<BpmSignaturePo> getPoClass() {
		return BpmSignaturePo.class;
	}

	@Override
	protected IQueryDao<String, BpmSignaturePo> getQueryDao() {
		return bpmSignatureQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the definition-side cache name with the auto-start, form rights, guide and
		// reminder repositories.
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmSignaturePo> findByDefId(String defId) {
		// Returns a list, so one definition can have several signatures. The id is passed as
		// defId.
		return findByKey("findByDefId", "findIdsByDefId", b().a("defId", defId).p());
	}
}
