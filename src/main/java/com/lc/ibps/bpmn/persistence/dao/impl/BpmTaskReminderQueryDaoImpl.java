package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：催办设置 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskReminderQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmTaskReminderDaoImpl, because both use
        // BpmTaskReminderPo's fully qualified class name, which changes if it moves.
        return BpmTaskReminderPo.class.getName();
    }

}
