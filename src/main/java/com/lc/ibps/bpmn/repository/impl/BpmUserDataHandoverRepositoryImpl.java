/*
 * Stores user data handover settings, binding BpmUserDataHandoverPo to its query DAO with the
 * index name ibps_user_data_handover and the ibps.bpm.running cache name. Its only custom lookup,
 * findByTypes, filters by a list of types together with an enable value fixed to Y.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmUserDataHandover;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverPo;
import com.lc.ibps.bpmn.repository.BpmUserDataHandoverRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：用户数据交接 repository接口实现
 * </pre>
 */
@Repository
public class BpmUserDataHandoverRepositoryImpl extends AbstractRepository<String, BpmUserDataHandoverPo, BpmUserDataHandover> implements BpmUserDataHandoverRepository {
	
	private BpmUserDataHandoverQueryDao bpmUserDataHandoverQueryDao;
	
	@Autowired
	public void setBpmUserDataHandoverQueryDao(BpmUserDataHandoverQueryDao bpmUserDataHandoverQueryDao) {
		this.bpmUserDataHandoverQueryDao = bpmUserDataHandoverQueryDao;
	}
	
	@Override
	public String getInternalElasticsearchIndex() {
		return "ibps_user_data_handover";
	}

	@Override
	protected IQueryDao<String, BpmUserDataHandoverPo> getQueryDao() {
		return bpmUserDataHandoverQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public Class<BpmUserDataHandoverPo> getPoClass() {
		return BpmUserDataHandoverPo.class;
	}


	@Override
	public List<BpmUserDataHandoverPo> findByTypes(List<String> types) {
		// The enable value is always Y and callers cannot change it; the key findByTypes is given
		// as both the statement key and the ids key.
		return findByKey("findByTypes","findByTypes",b().a("types",types).a("enable","Y").p());
	}
	

}
