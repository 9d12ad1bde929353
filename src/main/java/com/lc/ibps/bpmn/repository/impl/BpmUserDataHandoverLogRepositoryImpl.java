/*
 * Stores user data handover log entries and adds no queries of its own. It only binds
 * BpmUserDataHandoverLogPo to its query DAO. It gives the inherited AbstractRepository the index
 * name ibps_user_data_handover_log and the cache name bpmUserDataHandoverLog.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmUserDataHandoverLog;
import com.lc.ibps.bpmn.persistence.dao.BpmUserDataHandoverLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserDataHandoverLogPo;
import com.lc.ibps.bpmn.repository.BpmUserDataHandoverLogRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：用户数据交接日志 repository接口实现
 * </pre>
 */
@Repository
public class BpmUserDataHandoverLogRepositoryImpl extends AbstractRepository<String, BpmUserDataHandoverLogPo, BpmUserDataHandoverLog> implements BpmUserDataHandoverLogRepository {

	private BpmUserDataHandoverLogQueryDao bpmUserDataHandoverLogQueryDao;

	@Autowired
	public void setBpmUserDataHandoverLogQueryDao(BpmUserDataHandoverLogQueryDao bpmUserDataHandoverLogQueryDao) {
		this.bpmUserDataHandoverLogQueryDao = bpmUserDataHandoverLogQueryDao;
	}

	@Override
	public String getInternalElasticsearchIndex() {
		// Differs from the ibps_user_data_handover name used by the handover repository, so log
		// entries and handovers go under separate index names.
		return "ibps_user_data_handover_log";
	}

	@Override
	protected IQueryDao<String, BpmUserDataHandoverLogPo> getQueryDao() {
		return bpmUserDataHandoverLogQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The other repositories alongside it use ibps.bpm.running or ibps.bpm.def, but this one
		// has a cache name of its own.
		return "bpmUserDataHandoverLog";
	}

	@Override
	public Class<BpmUserDataHandoverLogPo> getPoClass() {
		return BpmUserDataHandoverLogPo.class;
	}
}
