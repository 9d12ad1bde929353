/*
 * Auto-starts the process configurations bound to a quartz group, job and trigger. With tenancy
 * enabled, one AutoStartRunner per tenant, plus a main tenant "-999", is queued on a
 * MultiTaskExecutor, each runner receiving this domain, the caller's access token and the quartz
 * parameters. The tasks run in parallel and are awaited. Any failures are joined and written to
 * the quartz error log. Without tenancy, internalExecute loads the matching configurations and
 * passes them to BpmUtil.autoStart.
 */
package com.lc.ibps.bpmn.job;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.job.runner.AutoStartRunner;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.bpmn.utils.QuarzLogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class AutoStartDomain extends AbsDomain {
	private static final Logger logger = LoggerFactory.getLogger(AutoStartDomain.class);
	
	/**
	 * Resolved once when the class is initialized and shared by every instance.
	 */
	private static BpmAutoStartRepository bpmAutoStartRepository =AppUtil.getBean(BpmAutoStartRepository.class); 
	
	public void execute(String group, String jobName, String trigName) throws Exception{
		if (TenantUtil.isTenantEnabled()) {
			// 查询所有租户
			List<Map> tenants = TenantQueryUtil.findAllPassed4Bpm();

			// 添加一个主租户
			Map<String, String> mainTenant = new HashMap<>();
			// The main tenant is appended to the returned tenant list so that its own
			// configurations also run alongside the tenants'.
			mainTenant.put("id", "-999");
			tenants.add(mainTenant);

			if (BeanUtils.isNotEmpty(tenants)) {
				// The pool is sized by the tenant count, main tenant included.
				ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(tenants.size());
				MultiTaskExecutor executor = null;

				StringJoiner errorJoiner = new StringJoiner(",");
				String name = "autoStartJobs";
				executor = new MultiTaskExecutor(name, executorService);

				// Read once on the calling thread and handed to every runner.
				String token = ContextUtil.getCurrentAccessToken();
				boolean hasTask = false;

				for (Map tenant : tenants) {
					String tenantId = tenant.get("id").toString();
					hasTask = true;
					addTask(executor, token, tenantId, group, jobName, trigName);
				}

				if (hasTask) {

					executeAndReadErrorMessage(executor, errorJoiner);
				}
				// Only non-empty when at least one tenant task ended with an exception.
				if (errorJoiner.length() > 0) {
					saveQuartzErr(errorJoiner);
				}
			} else {
				internalExecute(group, jobName, trigName);
			}
		} else {
			internalExecute(group, jobName, trigName);
		}


	}

	/**
	 * 保存定时任务错误日志
	 *
	 * @param errorJoiner 错误信息字符串
	 */
	private void saveQuartzErr(StringJoiner errorJoiner) throws UnsupportedEncodingException {

		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// Without a bound request there are no quartz headers to read, so the errors are only
		// logged and not saved.
		if(Objects.isNull(attributes)){
			return;
		}
		HttpServletRequest httpRequest = attributes.getRequest();
		if(Objects.nonNull(httpRequest)){
			try {
				httpRequest.setCharacterEncoding("UTF-8");
			} catch (UnsupportedEncodingException ignore) {
				throw ignore;
			}
			// The quartz identifiers come from the request headers, not from the parameters given
			// to execute.
			String group = httpRequest.getHeader("quartz_group");
			String job = httpRequest.getHeader("quartz_job");
			String trigger = httpRequest.getHeader("quartz_trigger");

			// Start and end are both the current time and the duration is 0, since the joined
			// errors are logged after the run.
			QuarzLogUtil.saveQuartzErr(job,trigger,group
					,new Date(),new Date(),0L,errorJoiner.toString(),0);
		}

	}


	private void addTask(MultiTaskExecutor executor, String token, String tenantId, String group, String jobName, String trigName) {
		// The tenant id is the task key, so it is also the key in the executor's results map.
		executor.addTask(tenantId, new AutoStartRunner(this, token, tenantId, group, jobName, trigName));
	}

	/**
	 * 读取错误消息列表
	 *
	 * @param executor      多任务执行器
	 * @param errorJoiner   错误消息连接器
	 */
	private void executeAndReadErrorMessage(MultiTaskExecutor executor, StringJoiner errorJoiner) {
		executor.start();
		// Blocks until every task finishes, so the results read next are complete.
		executor.waitForTasks();

		Map<String, Exception> results = executor.getResults();
		if (logger.isDebugEnabled()) {
			logger.debug("executor results => {}", results);
		}

		results.forEach((k, v) -> {
			// A null value marks a tenant that succeeded. With two failing tenants the joiner ends
			// up as "causeA,causeB".
			if (null != v) {
				logger.error("{}", v.getMessage(), v);
				errorJoiner.add(ExceptionUtil.analysisCause(v));
			}
		});
	}

	public void internalExecute(String group, String jobName, String trigName)  throws Exception{
		List<BpmAutoStartPo> bpmAutoStarts = bpmAutoStartRepository.filterByQuartzParams(group, jobName, trigName);
		// An empty list means nothing is bound to this trigger, so the method returns without
		// starting anything.
		if (BeanUtils.isEmpty(bpmAutoStarts)) {
			if (logger.isDebugEnabled()) {
				logger.debug("分组为{}，计划名称为{}，触发器为{}的定时计划当前没有相关绑定自发启动的流程配置", group, jobName,trigName);
			}
			return;
		}
		BpmUtil.autoStart(bpmAutoStarts);
	}
}
