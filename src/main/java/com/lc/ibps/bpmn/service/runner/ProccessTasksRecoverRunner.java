/*
 * Recovers process instances for a list of task ids in order through recoverProcInstInner, on a
 * worker thread that is first given the caller's context, request attributes and MDC values. The
 * whole batch runs under one context setup. An exception is returned rather than thrown, and
 * request attributes, tenant and context are reset in finally once the batch ends or fails.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class ProccessTasksRecoverRunner implements Callable<Exception> {

    private static final Logger logger = LoggerFactory.getLogger(ProccessTasksRecoverRunner.class);

    private final BpmProcInstService bpmProcInstService;

    private final ContextModelVo contextVo;

    private final RequestAttributes requestAttributes;

    private final Map<String, String> mdcMap;

    /**
     * Task ids to recover, in list order; an empty list recovers nothing and null is returned.
     */
    private final List<String> values;

    public ProccessTasksRecoverRunner(BpmProcInstService bpmProcInstService, ContextModelVo contextVo, RequestAttributes requestAttributes, Map<String, String> mdcMap, List<String> values) {
        this.bpmProcInstService = bpmProcInstService;
        this.contextVo = contextVo;
        this.requestAttributes = requestAttributes;
        this.mdcMap = mdcMap;
        this.values = values;
    }

    @Override
    public Exception call() throws Exception {
        try {
            if(logger.isDebugEnabled()) {
                logger.debug("########################recoverProcInst.inner.{}", values.toString());
            }
            // Set once for the batch, so every recovery in the loop runs with the same caller
            // values.
            ContextUtil.setContextVo(contextVo);
            RequestContextHolder.setRequestAttributes(requestAttributes);
            LogUtil.setMDC(mdcMap);
            // The first failure ends the loop: earlier ids stay recovered, later ids are skipped,
            // and only that exception reaches the caller.
            for (String taskId : values){
                bpmProcInstService.recoverProcInstInner(taskId);
            }
        } catch (Exception e) {
            return e;
        } finally {
            // Runs once after the whole batch or after the first failure, not after each task.
            RequestContextHolder.resetRequestAttributes();
            TenantContext.clear();
            ContextUtil.cleanAll();
        }
        return null;
    }
}
