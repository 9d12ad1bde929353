// Stand-in for the platform timer server's job log service (not part of this project): writes IBPS_JOB_LOG of stubs-schema.sql.
package com.lc.ibps.timer.provider;

import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.quartz.persistence.entity.JobLogPo;
import com.lc.ibps.timer.api.IJobLogService;

/**
 * 定时任务日志服务。
 */
@Service
public class JobLogProvider implements IJobLogService {

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public APIResult<Void> save(JobLogPo po) {
		return APIResult.call(() -> {
			if (po.getId() == null || po.getId().trim().isEmpty()) {
				po.setId(UniqueIdUtil.getId());
			}
			if (po.getCreateTime() == null) {
				po.setCreateTime(new Date());
			}
			jdbcTemplate.update("INSERT INTO IBPS_JOB_LOG (ID_, JOB_NAME_, TRIG_NAME_, GROUP_, START_TIME_, END_TIME_, RUN_TIME_, CONTENT_, STATE_, TENANT_ID_, CREATE_TIME_) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					po.getId(), po.getJobName(), po.getTrigName(), po.getGroup(), toTimestamp(po.getStartTime()), toTimestamp(po.getEndTime()), po.getRunTime(), po.getContent(), po.getState(),
					po.getTenantId(), toTimestamp(po.getCreateTime()));
			return APIResult.success(null);
		});
	}

	private Timestamp toTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}
}
