package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

/**
 * <pre>
 * 描述：催办记录 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmTaskReminderRecDao extends IDao<String, BpmTaskReminderRecPo> {

}
