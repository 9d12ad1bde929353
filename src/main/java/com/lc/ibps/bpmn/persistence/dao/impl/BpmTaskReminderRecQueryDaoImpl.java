/*
 * Read-only MyBatis DAO for reminder records under the BpmTaskReminderRecPo namespace, adding one
 * count query.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：催办记录 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskReminderRecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmTaskReminderRecPo.class.getName();
    }

	@Override
	public int getAmountByUserTaskId(String taskId, String userId, int remindType) {
		// Counts records for one task, user and remind type; a null count becomes 0, so callers
		// always get a number.
		Integer count = this.countByKey("getAmountByUserTaskId", b().a("taskId", taskId).a("userId", userId).a("remindType", remindType).p());
		return count == null ? 0 : count.intValue();
	}

}
