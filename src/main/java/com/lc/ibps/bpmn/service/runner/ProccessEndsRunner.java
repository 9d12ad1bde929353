/*
 * Ends the processes for a list of task ids one after another through BpmTaskManagerService, on a
 * worker thread that first receives the caller's context, request attributes and MDC values. Each
 * id is passed with the same cause, current user, maps and ignorePermission flag. An exception is
 * returned as the task result rather than thrown, and request attributes, tenant and context are
 * reset in finally on every path.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class ProccessEndsRunner implements Callable<Exception> {

    private static final Logger logger = LoggerFactory.getLogger(ProccessEndsRunner.class);

    private final BpmTaskManagerService bpmTaskManagerService;

    private final ContextModelVo contextVo;

    private final RequestAttributes requestAttributes;

    private final Map<String, String> mdcMap;

    /**
     * Task ids to end, processed in list order; an empty list ends nothing and the method returns
     * null.
     */
    private final List<String> values;

    private final String cause;

    private final String curUser;

    /**
     * One instance shared by every iteration of the loop, so anything the service stores in it for
     * one task is visible when the next task is ended.
     */
    private final Map<String, String> taskIdInstIdMap;

    private final Map<String, Integer> instIdMap;

    private final Boolean ignorePermission;

    public ProccessEndsRunner(BpmTaskManagerService bpmTaskManagerService, ContextModelVo contextVo, RequestAttributes requestAttributes, Map<String, String> mdcMap, List<String> values, String cause, String curUser, Map<String, String> taskIdInstIdMap, Map<String, Integer> instIdMap, Boolean ignorePermission) {
        this.bpmTaskManagerService = bpmTaskManagerService;
        this.contextVo = contextVo;
        this.requestAttributes = requestAttributes;
        this.mdcMap = mdcMap;
        this.values = values;
        this.cause = cause;
        this.curUser = curUser;
        this.taskIdInstIdMap = taskIdInstIdMap;
        this.instIdMap = instIdMap;
        this.ignorePermission = ignorePermission;
    }

    @Override
    public Exception call() throws Exception {
        try {
            if(logger.isDebugEnabled()) {
                logger.debug("########################endProcessByTaskId.inner.{}", values.toArray());
            }
            // Set once before the loop, so every task in the list runs under the same caller
            // context.
            ContextUtil.setContextVo(contextVo);
            RequestContextHolder.setRequestAttributes(requestAttributes);
            LogUtil.setMDC(mdcMap);
            // The first exception leaves the loop: ids before it have already been ended, ids
            // after it are never processed, and the caller gets only that one exception.
            for (String taskId : values){
                bpmTaskManagerService.endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission);
            }
        } catch (Exception e) {
            return e;
        } finally {
            // Runs after the loop or after the first failure, so the thread is reset once per
            // batch, not once per task.
            RequestContextHolder.resetRequestAttributes();
            TenantContext.clear();
            ContextUtil.cleanAll();
        }
        return null;
    }
}
