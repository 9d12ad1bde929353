/*
 * Loads the parameter rows that belong to a trigger flow, binding BpmTrigerParamPo to its query
 * DAO under the same ibps.bpm.def cache name as the trigger-flow repository. Its findByMainId
 * lookup is the call BpmTrigerFlowRepositoryImpl makes for each flow it returns.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTrigerParam;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerParamQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import com.lc.ibps.bpmn.repository.BpmTrigerParamRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：activiti流程监听参数配置表实体对象repository接口实现
 * </pre>
 */
@Repository
public class BpmTrigerParamRepositoryImpl extends AbstractRepository<String, BpmTrigerParamPo, BpmTrigerParam> implements BpmTrigerParamRepository {
	
	private BpmTrigerParamQueryDao bpmTrigerParamQueryDao;
	
	@Autowired
	public void setBpmTrigerParamQueryDao(BpmTrigerParamQueryDao bpmTrigerParamQueryDao) {
		this.bpmTrigerParamQueryDao = bpmTrigerParamQueryDao;
	}
	
	@Override
	public Class<BpmTrigerParamPo> getPoClass() {
		return BpmTrigerParamPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTrigerParamPo> getQueryDao() {
		return bpmTrigerParamQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}
	
	@Override
	public List<BpmTrigerParamPo> findByMainId(String mainId){
		// mainId is the owning flow's ID; BpmTrigerFlowRepositoryImpl calls this once for every
		// flow in a result, so its cost grows with the number of flows loaded.
		return findByKey("findByMainId", "findIdsByMainId", b().a("mainId", mainId).p());
	}
	
}
