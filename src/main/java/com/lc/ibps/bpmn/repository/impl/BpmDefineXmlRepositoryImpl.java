/*
 * Repository for process definition XML records. It is wired to its query DAO and reports the
 * ibps.bpm.def cache region and the type BpmDefineXml to the inherited repository. Its one query
 * of its own tells whether any of a set of print templates is referenced.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefineXml;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre> 	
 * 描述：流程定义xml 处理实现类
 * </pre>
 */
@Repository
public class BpmDefineXmlRepositoryImpl extends AbstractRepository<String,BpmDefineXmlPo,BpmDefineXml> implements BpmDefineXmlRepository {

	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;

	@Autowired
	public void setBpmDefineXmlQueryDao(BpmDefineXmlQueryDao bpmDefineXmlQueryDao) {
		this.bpmDefineXmlQueryDao = bpmDefineXmlQueryDao;
	}

	public Class<BpmDefineXmlPo> getPoClass() {
		return BpmDefineXmlPo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefineXmlPo> getQueryDao() {
		return bpmDefineXmlQueryDao;
	}

	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	public String getInternalType() {
		return "BpmDefineXml";
	}

	@Override
	public Boolean checkPrintTempalteUsed(String[] printTemIds) {
		// Passes the whole id array under the key ids to a count query. The result is true when
		// the count is above zero, so a single referencing row is enough: a count of 0 gives false
		// and a count of 3 gives true.
		return bpmDefineXmlQueryDao.countByKey("checkPrintTempalteUsed", b().a("ids", printTemIds).p()).intValue() > 0;
	}
	
}
