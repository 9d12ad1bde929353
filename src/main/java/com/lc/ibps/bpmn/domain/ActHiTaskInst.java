/*
 * Domain service for history task-instance records that plugs a command DAO and a query DAO into
 * the generic AbstractDomain base class. All create, read, update and delete behaviour comes from
 * the base class, which reaches these DAOs through getInternalDao and getInternalQueryDao. Spring
 * sets both DAOs through setter injection.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstDao;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 历史表任务表 领域模型
 *
 */
@Service
public class ActHiTaskInst extends AbstractDomain<String, ActHiTaskInstPo> {


	private static final long serialVersionUID = -4063949264885653849L;


	private ActHiTaskInstDao actHiTaskInstDao;
	private ActHiTaskInstQueryDao actHiTaskInstQueryDao;

	@Autowired
	public void setActHiTaskInstDao(ActHiTaskInstDao actHiTaskInstDao) {
		this.actHiTaskInstDao = actHiTaskInstDao;
	}

	@Autowired
	public void setActHiTaskInstQueryDao(ActHiTaskInstQueryDao actHiTaskInstQueryDao) {
		this.actHiTaskInstQueryDao = actHiTaskInstQueryDao;
	}


	/**
	 * Needs no setup beyond the injected DAOs.
	 */
	@Override
	protected void init() {}

	@Override
	public Class<ActHiTaskInstPo> getPoClass() {
		return ActHiTaskInstPo.class;
	}

	@Override
	protected IDao<String, ActHiTaskInstPo> getInternalDao() {
		return actHiTaskInstDao;
	}

	@Override
	protected IQueryDao<String, ActHiTaskInstPo> getInternalQueryDao() {
		return actHiTaskInstQueryDao;
	}

}
