/*
 * Records process operation log entries for either a definition or an instance. Every entry is
 * built as a BpmOperLogPo and passed to createBpmOperLog. That method either writes it at once
 * through the BpmOperLog bean or, when disruptor invocation is on, publishes an event. The event's
 * task restores the caller's context and tenant data source on the worker thread, then clears
 * them.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.BpmOperLog;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.Date;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BpmOperUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(BpmOperUtil.class);

	/**
	 * 添加流程定义操作日志
	 *
	 * @param operType
	 * @param currUserId
	 * @param cause
	 * @param def
	 */
	public static void saveDefineLog(BpmOperTypeEnum operType, String currUserId, String cause, String def) {
		BpmDefineRepository bpmInstRepository = AppUtil.getBean(BpmDefineRepository.class);
		BpmDefinePo bpmDefinePo = bpmInstRepository.get(def);

		BpmOperLogPo po = new BpmOperLogPo();
		po.setId(UniqueIdUtil.getId());
		po.setProcInstSubject(bpmDefinePo.getName());
		// Definition-level entries use "0" as the instance id and carry no node or task.
		po.setProcInstId("0");
		po.setProcDefId(def);
		po.setProcDefKey(bpmDefinePo.getDefKey());
		po.setOption(operType.getValue());
		po.setOperType(operType.getKey());
		po.setNodeId(null);
		po.setTaskId(null);
		po.setInterpose("N");
		po.setCreateTime(new Date());
		po.setCreateBy(currUserId);

		po.setContent(operType.getValue());
		// A non-blank cause is appended in parentheses after the operation text.
		if (StringUtil.isNotBlank(cause)) {
			po.setContent(StringUtil.build(po.getContent(), "(", cause, ")"));
		}

		createBpmOperLog(po);
	}

	/** 保存流程操作记录入口 */
	public static void createBpmOperLog(BpmOperLogPo po) {
		// An empty or null entry is ignored.
		if (BeanUtils.isEmpty(po))
			return;
		//判断是否使用disruptor异步处理
		if (DisruptorEngine.isDisruptorInvoke()) {
			DisruptorModel<BpmOperLogPo> model = new DisruptorModel<>();
			DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
			if (disruptorEngine == null) {
				LOGGER.warn("DisruptorEngine is null.");
				return;
			}
			// The caller's context is captured here because the event's task runs later on another
			// thread.
			ContextModelVo contextVo = ContextUtil.getContextVo();

			Function<BpmOperLogPo,Void> execution = (bpmOperLogPo) -> {
				if (BeanUtils.isEmpty(bpmOperLogPo))
					return null;

				try {
					ContextUtil.setContextVo(contextVo);
					// With tenancy on, the data source is switched to the alias resolved for the
					// current tenant, but only when that alias is non-blank.
					if(TenantUtil.isTenantEnabled()) {
						String tenantId = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
						if(StringUtil.isNotBlank(tenantId)) {
							DbContextHolder.setDataSource(tenantId, DbUtil.getCurDBtype());
							TenantContext.setTenantDsAlias(tenantId);
						}
					}
					BpmOperLog bpmOperLogDomain = AppUtil.getBean(BpmOperLog.class);
					bpmOperLogDomain.create(bpmOperLogPo);
				} catch (Exception e) {
					LOGGER.error("流程操作日志记录失败:{}", e.getMessage(), e);
				} finally {
					// Clearing context, tenant and data source stops state from leaking into the
					// next event handled on this thread.
					ContextUtil.cleanAll();
					TenantContext.clear();
					DbContextHolder.clearDataSource();
				}
				return null;
			};

			// The tenant id is stamped on the entry while still on the calling thread.
			po.setTenantId(TenantContext.getCurrentTenantId());

			// The logging MDC is carried over so asynchronous log lines keep the caller's
			// correlation data.
			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);
			model.setExecutionInput(po);

			disruptorEngine.publishEvent(model);

		} else {
			// Synchronous path: the entry is written in the caller's thread and context, and
			// exceptions reach the caller.
			BpmOperLog bpmOperLogDomain = AppUtil.getBean(BpmOperLog.class);
			bpmOperLogDomain.create(po);
		}
	}

	/** 日志操作 */
	public static void saveInstLog(BpmOperTypeEnum operType, String currUserId, String cause, String instId) {
		BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		BpmInstPo instance = bpmInstRepository.get(instId);
		// An unknown instance id produces no log entry.
		if (BeanUtils.isEmpty(instance)) {
			return;
		}

		BpmOperLogPo po = BpmOperLogBuilder.build(instance, operType, currUserId);
		if (StringUtil.isNotBlank(cause)) {
			po.setContent(StringUtil.build(po.getContent(), "(", cause, ")"));
		}

		createBpmOperLog(po);
	}

	/**
	 * Takes an already loaded instance and skips the repository lookup.
	 */
	public static void saveInstLog(BpmOperTypeEnum operType, String currUserId, String cause, BpmInstPo instance) {
		BpmOperLogPo po = BpmOperLogBuilder.build(instance, operType, currUserId);
		if (StringUtil.isNotBlank(cause)) {
			po.setContent(StringUtil.build(po.getContent(), "(", cause, ")"));
		}

		createBpmOperLog(po);
	}
}
