package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务转办委托 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskChangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskChangeDaoImpl, taken from BpmTaskChangePo's class
        // name.
        return BpmTaskChangePo.class.getName();
    }

	@Override
	public Integer getStatus(String taskId, String userId, String status) {
		// This returns a count, not a status value: the number of matches for this task, user and
		// status together.
		return this.countByKey("getStatus", b().a("taskId", taskId).a("userId", userId).a("status", status).p());
	}

}
