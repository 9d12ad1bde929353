/*
 * Completes a list of workflow tasks one after another on another thread, binding the caller's
 * context, servlet request attributes and logging MDC once, then calling finishTaskInner for each
 * task id with the same command. The first exception ends the loop and is returned as the call
 * result, so ids after it stay unfinished. A null result means every id completed, which includes
 * an empty list.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;

public class TasksRunner implements Callable<Exception> {

	private static final Logger logger = LoggerFactory.getLogger(TasksRunner.class);

	private final BpmTaskActionService bpmTaskActionService;

	private final ContextModelVo contextVo;

	private final IbpsTaskFinishCmd cmd;

	private final List<String> values;

	public TasksRunner(BpmTaskActionService bpmTaskActionService, ContextModelVo contextVo, IbpsTaskFinishCmd cmd, List<String> values) {
		this.bpmTaskActionService = bpmTaskActionService;
		this.contextVo = contextVo;
		this.cmd = cmd;
		this.values = values;
	}

	@Override
	public Exception call() throws Exception {
		try {
			if(logger.isDebugEnabled()){
				// This runs inside the try, so a null values list fails here and comes back as the
				// returned exception.
				logger.debug("########################finishTasks.inner.{}", values.toString());
			}

			ContextUtil.setContextVo(contextVo);

			IbpsTaskFinishCmd innerCmd = (IbpsTaskFinishCmd) BeanUtils.copy(cmd);
			RequestContextHolder.setRequestAttributes(innerCmd.getServletRequestAttributes());
			LogUtil.setMDC(innerCmd.getMDC());
			// One innerCmd is shared by every task id, so any change finishTaskInner makes to it
			// is seen by the ids that follow.
			for (String taskId : values) {
				bpmTaskActionService.finishTaskInner(innerCmd, taskId);
			}
		} catch (Exception e) {
			return e;
		} finally {
			// This runs on every exit, so the thread-bound request, tenant and context state does
			// not stay on the thread after the batch.
			RequestContextHolder.resetRequestAttributes();
			TenantContext.clear();
			ContextUtil.cleanAll();
		}
		return null;
	}
}
