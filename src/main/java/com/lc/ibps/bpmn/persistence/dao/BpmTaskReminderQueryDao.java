package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

/**
 * <pre>
 * 描述：催办设置 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskReminderQueryDao extends IQueryDao<String, BpmTaskReminderPo> {

}
