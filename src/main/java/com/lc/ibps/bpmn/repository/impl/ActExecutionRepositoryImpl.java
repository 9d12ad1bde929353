/*
 * Spring repository for ActExecutionPo that adds no queries of its own. The inherited
 * AbstractRepository operations get the data access object through getQueryDao and the entity
 * class through getPoClass.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ActExecutionRepositoryImpl extends AbstractRepository<String, ActExecutionPo, ActExecution> implements ActExecutionRepository {
	private ActExecutionQueryDao actExecutionQueryDao;

	/**
	 * Setter injection leaves actExecutionQueryDao null until Spring calls this, so getQueryDao
	 * returns null before wiring completes.
	 */
	@Autowired
	public void setActExecutionQueryDao(ActExecutionQueryDao actExecutionQueryDao) {
		this.actExecutionQueryDao = actExecutionQueryDao;
	}

	@Override
	public Class<ActExecutionPo> getPoClass() {
		return ActExecutionPo.class;
	}

	@Override
	protected IQueryDao<String, ActExecutionPo> getQueryDao() {
		return actExecutionQueryDao;
	}
}
