/*
 * Spring repository for ActTaskPo that only wires AbstractRepository to its query DAO and entity
 * class. All operations are inherited.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.ActTask;
import com.lc.ibps.bpmn.persistence.dao.ActTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.repository.ActTaskRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ActTaskRepositoryImpl extends AbstractRepository<String, ActTaskPo, ActTask> implements ActTaskRepository {

	private ActTaskQueryDao actTaskQueryDao;

	/**
	 * Setter injection leaves the DAO null until Spring calls this, and getQueryDao hands back
	 * whatever is stored here.
	 */
	@Autowired
	public void setActTaskQueryDao(ActTaskQueryDao actTaskQueryDao) {
		this.actTaskQueryDao = actTaskQueryDao;
	}

	@Override
	public Class<ActTaskPo> getPoClass() {
		return ActTaskPo.class;
	}

	@Override
	protected IQueryDao<String, ActTaskPo> getQueryDao() {
		return actTaskQueryDao;
	}

}
