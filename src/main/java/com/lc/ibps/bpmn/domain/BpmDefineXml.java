/*
 * Domain object that wires the process-definition XML records into the shared AbstractDomain base.
 * It supplies the write and query DAOs, the entity class, the "ibps.bpm.def" cache name and a
 * disabled update log. It adds no operations of its own, so all CRUD for these records comes from
 * the base class.
 */
package com.lc.ibps.bpmn.domain;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

/**
 * BpmDefineXml 领域对象
 */
@Service
public class BpmDefineXml extends AbstractDomain<String, BpmDefineXmlPo> {

	private static final long serialVersionUID = 1L;

	private BpmDefineXmlDao bpmDefineXmlDao;
	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;

	@Autowired
	public void setBpmDefineXmlDao(BpmDefineXmlDao bpmDefineXmlDao) {
		this.bpmDefineXmlDao = bpmDefineXmlDao;
	}

	@Autowired
	public void setBpmDefineXmlQueryDao(BpmDefineXmlQueryDao bpmDefineXmlQueryDao) {
		this.bpmDefineXmlQueryDao = bpmDefineXmlQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmDefineXmlPo> getPoClass() {
		return BpmDefineXmlPo.class;
	}

	@Override
	protected IDao<String, BpmDefineXmlPo> getInternalDao() {
		return bpmDefineXmlDao;
	}

	@Override
	protected IQueryDao<String, BpmDefineXmlPo> getInternalQueryDao() {
		return bpmDefineXmlQueryDao;
	}

	/**
	 * Same cache name as the other definition-level domains in this package, namely auto-start
	 * jobs, common phrases and action settings.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

}
