/*
 * Stores the user range settings of a process definition and its nodes. It binds BpmUserRangePo to
 * its query DAO with the index name ibps_bpm_user_range and the ibps.bpm.def cache name. It adds a
 * list lookup by definition ID and a single-row lookup by definition and node ID.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmUserRange;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import com.lc.ibps.bpmn.repository.BpmUserRangeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：人员范围实体对象repository接口实现
 * </pre>
 */
@Repository
public class BpmUserRangeRepositoryImpl extends AbstractRepository<String, BpmUserRangePo, BpmUserRange> implements BpmUserRangeRepository {
	
	private BpmUserRangeQueryDao bpmUserRangeQueryDao;
	
	@Autowired
	public void setBpmUserRangeQueryDao(BpmUserRangeQueryDao bpmUserRangeQueryDao) {
		this.bpmUserRangeQueryDao = bpmUserRangeQueryDao;
	}
	
	@Override
	public String getInternalElasticsearchIndex() {
		return "ibps_bpm_user_range";
	}

	@Override
	protected IQueryDao<String, BpmUserRangePo> getQueryDao() {
		return bpmUserRangeQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public Class<BpmUserRangePo> getPoClass() {
		return BpmUserRangePo.class;
	}
	
	@Override
	public List<BpmUserRangePo> findByDefId(String defId){
		// The defId string itself is passed as the parameter rather than a named parameter map,
		// and findByDefId serves as both the statement key and the ids key.
		return findByKey("findByDefId","findByDefId",defId);
	}
	
	@Override
	public BpmUserRangePo findByDefIdNodeId(String defId,String nodeId){
		// Calls the DAO's getByKey directly and returns one row for the defId and nodeId pair;
		// unlike the trigger-flow lookups, empty IDs are not checked first.
		return bpmUserRangeQueryDao.getByKey("findByDefIdNodeId",b().a("defId",defId).a("nodeId",nodeId).p());
	}
	
}
