package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：催办记录 DAO实现
 * </pre>
 */
@Repository
public class BpmTaskReminderRecDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The namespace is BpmTaskReminderRecPo's fully qualified class name, so moving or
        // renaming that class changes it.
        return BpmTaskReminderRecPo.class.getName();
    }

}
