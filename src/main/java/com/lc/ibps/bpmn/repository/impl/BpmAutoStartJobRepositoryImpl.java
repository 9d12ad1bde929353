/*
 * Spring-managed BpmAutoStartJob repository that supplies the base class with its entity class,
 * query DAO and cache name. Its one custom lookup, findByMainId, hands two named statements and a
 * parameter map to the inherited findByKey. The DAO is injected by setter and returned from
 * getQueryDao, so base-class reads need that injection to have happened first.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAutoStartJob;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartJobQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;
import com.lc.ibps.bpmn.repository.BpmAutoStartJobRepository;

/**
 * BpmAutoStartJob 仓库实现
 */
@Repository
public class BpmAutoStartJobRepositoryImpl extends AbstractRepository<String, BpmAutoStartJobPo, BpmAutoStartJob> implements BpmAutoStartJobRepository {

	private BpmAutoStartJobQueryDao bpmAutoStartJobQueryDao;

	@Autowired
	public void setBpmAutoStartJobQueryDao(BpmAutoStartJobQueryDao bpmAutoStartJobQueryDao) {
		this.bpmAutoStartJobQueryDao = bpmAutoStartJobQueryDao;
	}

	@Override
	public Class<BpmAutoStartJobPo> getPoClass() {
		return BpmAutoStartJobPo.class;
	}

	@Override
	protected IQueryDao<String, BpmAutoStartJobPo> getQueryDao() {
		return bpmAutoStartJobQueryDao;
	}

	/**
	 * The cache name string this repository returns is ibps.bpm.def.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmAutoStartJobPo> findByMainId(String autoId) {
		// Passes two statement names, findByMainId and findIdsByMainId, to the inherited
		// findByKey, with autoId stored under the parameter key autoId.
		return findByKey("findByMainId", "findIdsByMainId", b().a("autoId", autoId).p());
	}
}
