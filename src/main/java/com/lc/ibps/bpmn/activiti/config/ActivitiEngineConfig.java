/*
 * Wires the engine in three steps. The configuration bean is set up with the application's
 * DataSource and transaction manager, the platform id generator, both parse handlers and the
 * behaviour factory. The factory bean then builds the ProcessEngine from that configuration.
 * Finally, each service bean reads its service from that engine. Two thread pools are also
 * defined, built by one helper, whose tasks run with the user context of the thread that submitted
 * them.
 */
package com.lc.ibps.bpmn.activiti.config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.sql.DataSource;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.parse.BpmnParseHandler;
import org.activiti.spring.ProcessEngineFactoryBean;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.transaction.PlatformTransactionManager;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.activiti.BpmActivityBehaviorFactory;
import com.lc.ibps.bpmn.activiti.BpmGlueParseHandler;

/**
 * <pre>
 * The Activiti engine on the application's DataSource and transaction manager, so that the
 * engine, the MyBatis DAOs and the listeners share one transaction; and the executors of the
 * asynchronous task and start operations.
 * </pre>
 */
@Configuration
@EnableAsync
public class ActivitiEngineConfig {

	@Bean
	public SpringProcessEngineConfiguration processEngineConfiguration(DataSource dataSource,
			PlatformTransactionManager transactionManager) {
		SpringProcessEngineConfiguration configuration = new SpringProcessEngineConfiguration();
		configuration.setDataSource(dataSource);
		configuration.setTransactionManager(transactionManager);
		// The string "true" lets the engine create or update its tables at startup.
		configuration.setDatabaseSchemaUpdate("true");
		// Timers and asynchronous jobs are executed by this engine's job executor.
		configuration.setJobExecutorActivate(true);
		// The engine's own user and group tables are not used.
		configuration.setDbIdentityUsed(false);
		// 引擎主键取平台的唯一ID（等长、递增：执行记录按主键倒序删除，子执行在前）
		configuration.setIdGenerator(UniqueIdUtil::getId);
		// 引擎挂接：解析前/后处理器（多实例设置、监听器、Groovy 条件），网关行为（汇聚事件）
		List<BpmnParseHandler> preHandlers = new ArrayList<BpmnParseHandler>();
		// The flag must match the list: the true instance only handles task elements and the false
		// instance only whole processes.
		preHandlers.add(new BpmGlueParseHandler(true));
		configuration.setPreBpmnParseHandlers(preHandlers);
		List<BpmnParseHandler> postHandlers = new ArrayList<BpmnParseHandler>();
		postHandlers.add(new BpmGlueParseHandler(false));
		configuration.setPostBpmnParseHandlers(postHandlers);
		// Gateway and other activity behaviours come from the platform factory instead of the
		// engine default.
		configuration.setActivityBehaviorFactory(new BpmActivityBehaviorFactory());
		return configuration;
	}

	@Bean
	public ProcessEngineFactoryBean processEngine(SpringProcessEngineConfiguration processEngineConfiguration) {
		// The factory bean produces the ProcessEngine that every service bean below is read from.
		ProcessEngineFactoryBean factoryBean = new ProcessEngineFactoryBean();
		factoryBean.setProcessEngineConfiguration(processEngineConfiguration);
		return factoryBean;
	}

	@Bean
	public RepositoryService repositoryService(ProcessEngine processEngine) {
		return processEngine.getRepositoryService();
	}

	@Bean
	public RuntimeService runtimeService(ProcessEngine processEngine) {
		return processEngine.getRuntimeService();
	}

	@Bean
	public TaskService taskService(ProcessEngine processEngine) {
		return processEngine.getTaskService();
	}

	@Bean
	public HistoryService historyService(ProcessEngine processEngine) {
		return processEngine.getHistoryService();
	}

	@Bean
	public IdentityService identityService(ProcessEngine processEngine) {
		return processEngine.getIdentityService();
	}

	@Bean
	public ManagementService managementService(ProcessEngine processEngine) {
		return processEngine.getManagementService();
	}

	@Bean
	public Executor handleBpmTaskExecutor() {
		return executor("handleBpmTask-");
	}

	@Bean
	public Executor startProcInstExecutor() {
		return executor("startProcInst-");
	}

	/**
	 * Both pools share this setup and differ only in thread name prefix; each has two core threads
	 * and a maximum of eight.
	 */
	private Executor executor(String prefix) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(2);
		executor.setMaxPoolSize(8);
		executor.setThreadNamePrefix(prefix);
		// the caller's user context goes with the task, as with the platform's context-carrying pools
		executor.setTaskDecorator(task -> {
			// Runs at submit time on the caller's thread, so the context is captured before the
			// task changes threads.
			ContextModelVo vo = ContextUtil.getContextVo();
			return () -> {
				// The captured context is installed on the worker thread before the task runs.
				ContextUtil.setContextVo(vo);
				try {
					task.run();
				} finally {
					// Cleared in finally so a pooled thread does not keep this user for its next
					// task, even when the task throws.
					ContextUtil.cleanAll();
				}
			};
		});
		// Creates the underlying pool before the executor is returned as a bean.
		executor.initialize();
		return executor;
	}

}
