package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：催办设置 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskReminderDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskReminderQueryDaoImpl, because both use
        // BpmTaskReminderPo's fully qualified class name.
        return BpmTaskReminderPo.class.getName();
    }

}
