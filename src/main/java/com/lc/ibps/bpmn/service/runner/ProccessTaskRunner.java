/*
 * Suspends the process instance for one task id through suspendProcInstInner, run as a Callable on
 * another thread. Before the call the thread gets the caller's context, request attributes and MDC
 * values. An exception from the service is handed back as the return value, and null means the
 * suspend finished. Request attributes, tenant and context are reset in finally on both success
 * and failure.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class ProccessTaskRunner implements Callable<Exception> {

    private static final Logger logger = LoggerFactory.getLogger(ProccessTaskRunner.class);

    private final BpmProcInstService bpmProcInstService;

    private final ContextModelVo contextVo;

    private final RequestAttributes requestAttributes;

    private final Map<String, String> mdcMap;

    private final String taskId;

    public ProccessTaskRunner(BpmProcInstService bpmProcInstService, ContextModelVo contextVo, RequestAttributes requestAttributes, Map<String, String> mdcMap, String taskId) {
        this.bpmProcInstService = bpmProcInstService;
        this.contextVo = contextVo;
        this.requestAttributes = requestAttributes;
        this.mdcMap = mdcMap;
        this.taskId = taskId;
    }

    @Override
    public Exception call() throws Exception {
        try {
            if(logger.isDebugEnabled()) {
                logger.debug("########################suspendProcInst.inner.{}", taskId);
            }
            // Installed ahead of the service call so the suspend runs with the caller's values on
            // this thread.
            ContextUtil.setContextVo(contextVo);
            RequestContextHolder.setRequestAttributes(requestAttributes);
            LogUtil.setMDC(mdcMap);
            bpmProcInstService.suspendProcInstInner(taskId);
        } catch (Exception e) {
            // The raw exception is returned without wrapping, leaving it to the caller to inspect.
            return e;
        } finally {
            // Cleared even after a failure, so the values set above do not leak into later work on
            // this thread.
            RequestContextHolder.resetRequestAttributes();
            TenantContext.clear();
            ContextUtil.cleanAll();
        }
        return null;
    }
}
