/*
 * Runs the supervise job for one tenant through the same force-tenant, switch-data-source,
 * set-token, execute, clean-up sequence as the reminder runner. The steps before
 * SuperviseDomain.internalExecute only prepare thread-bound state, and the finally block undoes
 * all of it whatever the outcome. A failure is handed back as the return value, and success
 * returns null.
 */
package com.lc.ibps.bpmn.job.runner;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.job.SuperviseDomain;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;

public class SuperviseRunner implements Callable<Exception> {
	private static final Logger logger = LoggerFactory.getLogger(ReminderRunner.class);

	private final SuperviseDomain superviseDomain;

	private final String token;

	private final String tenantId;

	/**
	 * The runner holds no mutable state, so every piece of context it needs is set and cleared
	 * within a single call().
	 */
	public SuperviseRunner(SuperviseDomain superviseDomain, String token, String tenantId) {
		this.superviseDomain = superviseDomain;
		this.token = token;
		this.tenantId = tenantId;
	}

	@Override
	public Exception call() throws Exception {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("######################## supervise.inner.{}", tenantId);
			}
			// 设置临时租户对象，用于定时任务SQL处理器获取指定租户
			TenantContext.forceTenantObject(TenantQueryUtil.get(tenantId));
			// 为了兼容租户隔离模式为SCHEMA租户的场景
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(tenantId, TenantUtil.getProviderId());
			if (StringUtil.isNotBlank(dsAlias)) {
				DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
			}

			TenantContext.setTenantToken(token);
			superviseDomain.internalExecute();
		} catch (Exception e) {
			// The failure is surfaced as the Callable's result, so the submitter must check the
			// returned value to detect errors.
			return e;
		} finally {
			// 清理当前请求相关上下文
			RequestContextHolder.resetRequestAttributes();
			TenantContext.clearTenantToken();
			ContextUtil.cleanAll();
			// 为了兼容租户隔离模式为SCHEMA租户的场景
			// 设置数据源来自租户数据源, 避免切换数据源后的数据源残留问题
			DbContextHolder.setDataSource(TenantContext.getTenantDsAlias(), DbUtil.getCurDBtype());
			TenantContext.clearForceTenantObject();
		}
		return null;
	}

}
