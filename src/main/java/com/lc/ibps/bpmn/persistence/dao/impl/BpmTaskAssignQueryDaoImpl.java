package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：任务候选人 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskAssignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskAssignDaoImpl, taken from BpmTaskAssignPo's class
        // name.
        return BpmTaskAssignPo.class.getName();
    }

	@Override
	public List<String> queryALLExecutor(QueryFilter queryFilter) {
		// Executor ids come back as plain strings, not BpmTaskAssignPo rows.
		return this.findList("queryALLExecutor", queryFilter.getParams());
	}

	@Override
	public Integer countGroup(String groupId) {
		// The result is a count for groupId from a count statement, not a list of assignments.
		return this.countByKey("countGroup", b().a("groupId", groupId).p());
	}

}
