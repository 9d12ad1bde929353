/*
 * Reads the guide settings of a process definition through the inherited findByKey, using a
 * Spring-injected query DAO. The only custom lookup returns one record per definition id.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmGuide;
import com.lc.ibps.bpmn.persistence.dao.BpmGuideQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmGuidePo;
import com.lc.ibps.bpmn.repository.BpmGuideRepository;

/**
 * BpmGuide 仓库实现
 */
@Repository
public class BpmGuideRepositoryImpl extends AbstractRepository<String, BpmGuidePo, BpmGuide> implements BpmGuideRepository {

	/**
	 * Query DAO returned to the base class by getQueryDao. It stays null until Spring calls the
	 * setter.
	 */
	private BpmGuideQueryDao bpmGuideQueryDao;

	@Autowired
	public void setBpmGuideQueryDao(BpmGuideQueryDao bpmGuideQueryDao) {
		this.bpmGuideQueryDao = bpmGuideQueryDao;
	}

	@Override
	public Class<BpmGuidePo> getPoClass() {
		return BpmGuidePo.class;
	}

	@Override
	protected IQueryDao<String, BpmGuidePo> getQueryDao() {
		return bpmGuideQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the definition-side cache name with the auto-start, form rights, signature and
		// reminder repositories.
		return "ibps.bpm.def";
	}

	@Override
	public BpmGuidePo getByDefId(String defId) {
		// The definition id is passed as defId, as in the auto-start and signature repositories;
		// form rights and reminders use procDefId instead.
		List<BpmGuidePo> list = findByKey("findByDefId", "findIdsByDefId", b().a("defId", defId).p());
		// When several guides exist for one definition, only the first in query order is kept. No
		// guide gives null.
		return BeanUtils.isEmpty(list) ? null : list.get(0);
	}
}
