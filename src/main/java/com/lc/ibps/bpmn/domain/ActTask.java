/*
 * Domain service for runtime task records. It supplies its command DAO, query DAO and entity class
 * to the generic AbstractDomain base class, which holds all the persistence behaviour. Spring sets
 * both DAOs through setter injection.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.ActTaskDao;
import com.lc.ibps.bpmn.persistence.dao.ActTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ACT RU TASK 领域模型
 *
 */
@Service
public class ActTask extends AbstractDomain<String, ActTaskPo> {


	private static final long serialVersionUID = 2084031451341750249L;


	private ActTaskDao actTaskDao;
	private ActTaskQueryDao actTaskQueryDao;

	@Autowired
	public void setActTaskDao(ActTaskDao actTaskDao) {
		this.actTaskDao = actTaskDao;
	}

	@Autowired
	public void setActTaskQueryDao(ActTaskQueryDao actTaskQueryDao) {
		this.actTaskQueryDao = actTaskQueryDao;
	}


	/**
	 * Needs no setup beyond the injected DAOs.
	 */
	@Override
	protected void init() {}

	@Override
	public Class<ActTaskPo> getPoClass() {
		return ActTaskPo.class;
	}

	@Override
	protected IDao<String, ActTaskPo> getInternalDao() {
		return actTaskDao;
	}

	@Override
	protected IQueryDao<String, ActTaskPo> getInternalQueryDao() {
		return actTaskQueryDao;
	}

}
