/*
 * Reads form permission settings keyed by process definition, node and rights type. The list
 * finder goes through the inherited findByKey. The single-record getter reuses that finder and
 * keeps the first match, so both see the same filter and order.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmFormRights;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;

/**
 * BpmFormRights 仓库实现
 */
@Repository
public class BpmFormRightsRepositoryImpl extends AbstractRepository<String, BpmFormRightsPo, BpmFormRights> implements BpmFormRightsRepository {

	/**
	 * Query DAO returned to the base class by getQueryDao. It stays null until Spring calls the
	 * setter.
	 */
	private BpmFormRightsQueryDao bpmFormRightsQueryDao;

	@Autowired
	public void setBpmFormRightsQueryDao(BpmFormRightsQueryDao bpmFormRightsQueryDao) {
		this.bpmFormRightsQueryDao = bpmFormRightsQueryDao;
	}

	@Override
	public Class<BpmFormRightsPo> getPoClass() {
		return BpmFormRightsPo.class;
	}

	@Override
	protected IQueryDao<String, BpmFormRightsPo> getQueryDao() {
		return bpmFormRightsQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses the same cache name as the other definition-side repositories: auto-start, guides,
		// signatures and reminders.
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmFormRightsPo> findByDefId(String defId) {
		// The definition id is passed under the name procDefId. The guide, signature and
		// auto-start repositories use defId instead, so the name differs between repositories.
		return findByKey("findByDefId", "findIdsByDefId", b().a("procDefId", defId).p());
	}

	@Override
	public List<BpmFormRightsPo> findByDefIdAndNodeIdAndRightsType(String defId, String nodeId, String rightsType) {
		// Returns every row for the three values. There can be several rows per definition, node
		// and rights type.
		return findByKey("findByDefIdAndNodeIdAndRightsType", "findIdsByDefIdAndNodeIdAndRightsType",
				b().a("procDefId", defId).a("nodeId", nodeId).a("rightsType", rightsType).p());
	}

	@Override
	public BpmFormRightsPo getByDefIdAndNodeIdAndRightsType(String defId, String nodeId, String rightsType) {
		// When several rows match, the first in query order wins. No match gives null.
		List<BpmFormRightsPo> list = findByDefIdAndNodeIdAndRightsType(defId, nodeId, rightsType);
		return BeanUtils.isEmpty(list) ? null : list.get(0);
	}
}
