package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

/**
 * <pre>
 * 描述：催办设置 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskReminderDao extends IDao<String, BpmTaskReminderPo> {

}
