/*
 * Runs the completion of one workflow task as a Callable on another thread, after binding the
 * caller's user context, servlet request attributes and logging MDC to the running thread. Any
 * exception is returned as the call result instead of being thrown, so whoever reads the Future
 * gets null on success or the exception on failure.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;

public class TaskRunner implements Callable<Exception> {

	private static final Logger logger = LoggerFactory.getLogger(TaskRunner.class);

	private final BpmTaskActionService bpmTaskActionService;

	private final ContextModelVo contextVo;

	private final IbpsTaskFinishCmd cmd;

	private final String taskId;

	public TaskRunner(BpmTaskActionService bpmTaskActionService, ContextModelVo contextVo, IbpsTaskFinishCmd cmd, String taskId) {
		this.bpmTaskActionService = bpmTaskActionService;
		this.contextVo = contextVo;
		this.cmd = cmd;
		this.taskId = taskId;
	}

	@Override
	public Exception call() throws Exception {
		try {
			if(logger.isDebugEnabled()){
				logger.debug("########################finishTasks.inner.{}", taskId);
			}

			ContextUtil.setContextVo(contextVo);

			// The service gets the object BeanUtils.copy returns, not cmd itself, and the request
			// attributes and MDC below are read from that object.
			IbpsTaskFinishCmd innerCmd = (IbpsTaskFinishCmd) BeanUtils.copy(cmd);
			RequestContextHolder.setRequestAttributes(innerCmd.getServletRequestAttributes());
			LogUtil.setMDC(innerCmd.getMDC());
			bpmTaskActionService.finishTaskInner(innerCmd, taskId);
		} catch (Exception e) {
			return e;
		} finally {
			// This runs on every exit, success or failure, so the request, tenant and context
			// state bound above is not left on the thread for the next job it runs.
			RequestContextHolder.resetRequestAttributes();
			TenantContext.clear();
			ContextUtil.cleanAll();
		}
		return null;
	}
}
