/*
 * Domain for trigger parameter rows: it binds the base class to the parameter DAO and query DAO
 * and supplies the entity class. BpmTrigerFlow uses this domain to create and delete parameters as
 * children of a trigger, one row at a time. The base class's update logging is turned off for
 * these rows. It shares its cache name with the trigger domain.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerParamDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerParamQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 触发参数 领域类
*/
@Service
public class BpmTrigerParam extends AbstractDomain<String, BpmTrigerParamPo>{
	private static final long serialVersionUID = 2429090065142882947L;
	
	private BpmTrigerParamDao bpmTrigerParamDao;
	private BpmTrigerParamQueryDao bpmTrigerParamQueryDao;
	
	@Autowired
	public void setBpmTrigerParamDao(BpmTrigerParamDao bpmTrigerParamDao) {
		this.bpmTrigerParamDao = bpmTrigerParamDao;
	}

	@Autowired
	public void setBpmTrigerParamQueryDao(BpmTrigerParamQueryDao bpmTrigerParamQueryDao) {
		this.bpmTrigerParamQueryDao = bpmTrigerParamQueryDao;
	}
	
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTrigerParamPo> getPoClass() {
		return BpmTrigerParamPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTrigerParamPo> getInternalQueryDao() {
		return bpmTrigerParamQueryDao;
	}

	@Override
	protected IDao<String, BpmTrigerParamPo> getInternalDao() {
		return bpmTrigerParamDao;
	}

	@Override
	public boolean isUpdateLogOpenning() {
		// Returning false switches off the base class's update logging for parameter rows.
		return false;
	}

	@Override
	public String getInternalCacheName() {
		// Matches the cache name used by BpmTrigerFlow.
		return "ibps.bpm.def";
	}

}
