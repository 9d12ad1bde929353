package com.lc.ibps.bpmn.bootstrap;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.bootstrap.AbstractCacheLoadingInitializable;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.id.SystemClock;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.util.List;

import org.activiti.engine.impl.DeploymentQueryImpl;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandContextFactory;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Pre-loads the Activiti process definition cache for every stored definition that has a BPMN
 * definition id, under region ibps.bpm.activiti.
 */
@Component
public class BpmActivitiCacheLoadingInitialzation extends AbstractCacheLoadingInitializable {
	private static final Logger logger = LoggerFactory.getLogger(BpmActivitiCacheLoadingInitialzation.class);

	private ProcessEngineConfigurationImpl processEngineConfiguration;
	private BpmDefineRepository repository;

	public BpmActivitiCacheLoadingInitialzation() {
		if (logger.isDebugEnabled()) {
			logger.debug(this.getClass().getSimpleName() + " init...");
		}
	}

	@Autowired
	public void setProcessEngineConfiguration(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	@Autowired
	public void setRepository(BpmDefineRepository repository) {
		this.repository = repository;
	}

	/**
	 * Returns 15, unlike the 12 returned by the other bpm cache loaders.
	 */
	@Override
	public int getOrder() {
		return 15;
	}

	@Override
	public String getType() {
		return "BpmActivitiCacheLoading";
	}

	@Override
	protected String getRegion() {
		return "ibps.bpm.activiti";
	}

	@Override
	public String getRegionName() {
		return "流程引擎";
	}

	@Override
	protected void loading() {
		long begin = SystemClock.now();

		String logInfo = null;
		// Drops the suffix for the log line, e.g. "BpmActivitiCacheLoading" becomes "BpmActiviti".
		logInfo = this.getType().replaceAll("CacheLoading", "");

		// size is the number of queried rows, not the number of cache entries actually added.
		int size = loading0();
		long end = SystemClock.now();

		if (logger.isDebugEnabled()) {
			logger.debug("<<<<<<<<<<<<<<<<<<<<<< End of load {} cache size={}, cost={}s.", logInfo, size, SystemClock.diff(begin, end));
		}
	}

	/**
	 * 将已部署的流程定义加载到引擎缓存。
	 */
	private int loading0() {
		int size = 0;
		CommandContext context = Context.getCommandContext();
		CommandContextFactory commandContextFactory = processEngineConfiguration.getCommandContextFactory();

		DeploymentQueryImpl command = new DeploymentQueryImpl();
		// Marks whether the context belongs to an outer command, so that only a context created
		// here is closed.
		boolean contextReused = false;
		// A context that already carries an exception is not reused; a fresh one is created
		// instead.
		if (context != null && context.getException() == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Valid context found. Reusing it for the current command '{}'", command.getClass().getCanonicalName());
			}
			contextReused = true;
		} else {
			context = commandContextFactory.createCommandContext(command);
		}

		try {
			// Both must be set before the deployment manager is read through
			// Context.getProcessEngineConfiguration() below.
			Context.setCommandContext(context);
			Context.setProcessEngineConfiguration(processEngineConfiguration);

			DeploymentManager deploymentManager = Context.getProcessEngineConfiguration().getDeploymentManager();

			String id = null;
			ProcessDefinitionEntity entity = null;
			
			// 查找流程定义。
			List<BpmDefinePo> list = queryAll();
			if (BeanUtils.isNotEmpty(list)) {
				// Set before the loop, so the full count is returned even if caching stops part
				// way.
				size = list.size();
				// 缓存
				for (BpmDefinePo po : list) {
					id = po.getBpmnDefId();
					// Rows whose id is only whitespace pass the query filters but are skipped
					// here.
					if (StringUtil.isNotBlank(id)) {
						// 查找流程定义
						entity = deploymentManager.findDeployedProcessDefinitionById(id);
						deploymentManager.getProcessDefinitionCache().add(id, entity);
					}
				}
			}
		} catch (Throwable e) {
			// 传播异常
			context.exception(e);
		} finally {
			// The nested finally clears the thread-local Context entries even if close() throws.
			try {
				if (!contextReused) {
					context.close();
				}
			} finally {
				// 清除上下文相关的变量
				Context.removeCommandContext();
				Context.removeProcessEngineConfiguration();
				Context.removeBpmnOverrideContext();
			}
		}
		return size;
	}

	/**
	 * <pre> 
	 * 描述：获取所有流程定义。
	 * </pre>
	 */
	private List<BpmDefinePo> queryAll() {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		// Both filters are needed: NOTNULL excludes null ids and NOTEMPTY excludes empty strings.
		queryFilter.addFilter("BPMN_DEF_ID_", QueryOP.NOTNULL, FieldRelation.AND);
		queryFilter.addFilter("BPMN_DEF_ID_", QueryOP.NOTEMPTY, FieldRelation.AND);
		// No page is set, so every matching row is requested.
		queryFilter.setPage(null);
		// Paired with removeSkipInternal below, around this single query only.
		this.repository.setSkipInternal();
		// 获取所有KEY
		List<BpmDefinePo> list = repository.queryByKey("query", "queryIds", queryFilter);
		this.repository.removeSkipInternal();
		return list;
	}

}
