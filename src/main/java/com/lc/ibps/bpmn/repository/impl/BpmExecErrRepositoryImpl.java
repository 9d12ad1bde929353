/*
 * Repository for execution error log records with no queries of its own. It only gives the
 * inherited repository its query DAO, its entity class and the bpmExecErr cache name.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmExecErr;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.repository.BpmExecErrRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：执行出错日志表 处理实现类
 * </pre>
 */
@Repository
public class BpmExecErrRepositoryImpl extends AbstractRepository<String,BpmExecErrPo,BpmExecErr> implements BpmExecErrRepository {

	/**
	 * Returned by getQueryDao to the inherited repository.
	 */
	private BpmExecErrQueryDao bpmExecErrQueryDao;

	@Autowired
	public void setBpmExecErrQueryDao(BpmExecErrQueryDao bpmExecErrQueryDao) {
		this.bpmExecErrQueryDao = bpmExecErrQueryDao;
	}

	public Class<BpmExecErrPo> getPoClass() {
		return BpmExecErrPo.class;
	}

	@Override
	protected IQueryDao<String, BpmExecErrPo> getQueryDao() {
		return bpmExecErrQueryDao;
	}

	/**
	 * Separate cache region, unlike the ibps.bpm.def region that the definition repositories here
	 * use.
	 */
	public String getInternalCacheName() {
		return "bpmExecErr";
	}
	
}
