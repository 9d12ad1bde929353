package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import org.springframework.stereotype.Repository;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程实例 DAO实现
 * </pre>
 */
@Repository
public class BpmInstQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstPo> implements BpmInstQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmInstDaoImpl, because both use BpmInstPo's class name.
        return BpmInstPo.class.getName();
    }

	@Override
	public List<String> findInstIdsByIds(List<String> ids) {
		// Only id strings come back, not BpmInstPo rows, and the ids list is passed as given.
		return this.findList("findInstIdsByIds", b().a("ids", ids).p());
	}

	@Override
	public List<Map<String, Object>> findRequestIn7Days(String userId) {
		// The seven-day window is not a parameter here; only userId is passed, and the same holds
		// for the completed count below.
		return this.findList("findRequestIn7Days", b().a("userId", userId).p());
	}

	@Override
	public List<Map<String, Object>> findCompletedIn7Days(String userId) {
		return this.findList("findCompletedIn7Days", b().a("userId", userId).p());
	}

	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter) {
		// Only the filter's parameter map is passed to the statement.
		return this.findList("queryRunningStat", queryFilter.getParams());
	}

}
