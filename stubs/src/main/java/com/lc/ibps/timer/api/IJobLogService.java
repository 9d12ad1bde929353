// Stand-in for the platform timer server's job log API (not part of this project).
package com.lc.ibps.timer.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.quartz.persistence.entity.JobLogPo;

/**
 * 定时任务日志服务。
 */
public interface IJobLogService {

	APIResult<Void> save(JobLogPo jobLogPo);
}
