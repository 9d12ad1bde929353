package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

/**
 * <pre>
 * 描述：催办记录 查询对象，用作查询接口
 * </pre>
 */
public interface BpmTaskReminderRecQueryDao extends IQueryDao<String, BpmTaskReminderRecPo> {

	/**
	 * 任务（及用户，可为空）某类催办的已发送次数
	 */
	int getAmountByUserTaskId(String taskId, String userId, int remindType);

}
