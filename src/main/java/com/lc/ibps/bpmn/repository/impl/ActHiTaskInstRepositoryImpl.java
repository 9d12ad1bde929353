/*
 * Spring repository for ActHiTaskInstPo with no queries of its own. Every operation comes from
 * AbstractRepository, which receives the data access object from getQueryDao and the entity class
 * from getPoClass.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.ActHiTaskInst;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;
import com.lc.ibps.bpmn.repository.ActHiTaskInstRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ActHiTaskInstRepositoryImpl extends AbstractRepository<String, ActHiTaskInstPo, ActHiTaskInst> implements ActHiTaskInstRepository {

	private ActHiTaskInstQueryDao actHiTaskInstQueryDao;

	/**
	 * Spring injects the query DAO here after construction; until then getQueryDao returns null.
	 */
	@Autowired
	public void setActHiTaskInstQueryDao(ActHiTaskInstQueryDao actHiTaskInstQueryDao) {
		this.actHiTaskInstQueryDao = actHiTaskInstQueryDao;
	}

	@Override
	public Class<ActHiTaskInstPo> getPoClass() {
		return ActHiTaskInstPo.class;
	}

	@Override
	protected IQueryDao<String, ActHiTaskInstPo> getQueryDao() {
		return actHiTaskInstQueryDao;
	}

}
