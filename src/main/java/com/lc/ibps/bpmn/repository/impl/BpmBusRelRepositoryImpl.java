/*
 * Reads links between business keys and process instances through the inherited findByKey, using a
 * Spring-injected query DAO. getByBusKey narrows the result to one record by business key and form
 * identifier. getByInst returns every link held for one process instance id.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmBusRel;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;

/**
 * BpmBusRel 仓库实现
 */
@Repository
public class BpmBusRelRepositoryImpl extends AbstractRepository<String, BpmBusRelPo, BpmBusRel> implements BpmBusRelRepository {

	/**
	 * Query DAO returned to the base class by getQueryDao. It stays null until Spring calls the
	 * setter.
	 */
	private BpmBusRelQueryDao bpmBusRelQueryDao;

	@Autowired
	public void setBpmBusRelQueryDao(BpmBusRelQueryDao bpmBusRelQueryDao) {
		this.bpmBusRelQueryDao = bpmBusRelQueryDao;
	}

	@Override
	public Class<BpmBusRelPo> getPoClass() {
		return BpmBusRelPo.class;
	}

	@Override
	protected IQueryDao<String, BpmBusRelPo> getQueryDao() {
		return bpmBusRelQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares this cache name with the runtime repositories for executions, instance history
		// and operation notices.
		return "ibps.bpm.running";
	}

	@Override
	public BpmBusRelPo getByBusKey(String businessKey, String formIdentify) {
		// The business key is passed under the all-lowercase name businesskey, beside
		// formIdentify.
		List<BpmBusRelPo> list = findByKey("getByBusKey", "getIdsByBusKey",
				b().a("businesskey", businessKey).a("formIdentify", formIdentify).p());
		// When several links match, only the first in query order is returned. No match gives
		// null.
		return BeanUtils.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public List<BpmBusRelPo> getByInst(String procInstId) {
		// Returns a list, so an instance tied to several business records yields all of them.
		return findByKey("getByInst", "getIdsByInst", b().a("procInstId", procInstId).p());
	}
}
