/*
 * Starts one process instance from a ProcInstCmd and appends it to a list supplied by the caller,
 * returning any exception instead of throwing it. No context, request attributes or MDC are set
 * here, so the service runs with whatever the executing thread already holds.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProccessRunner implements Callable<Exception> {

    private static final Logger logger = LoggerFactory.getLogger(ProccessRunner.class);

    private final BpmProcInstService bpmProcInstService;

    private final ProcInstCmd cmd;

    private final List<IBpmProcInst> list;

    public ProccessRunner(BpmProcInstService bpmProcInstService, ProcInstCmd cmd, List<IBpmProcInst> list) {
        this.bpmProcInstService = bpmProcInstService;
        this.cmd = cmd;
        this.list = list;
    }

    @Override
    public Exception call() throws Exception {
        // Sits outside the try, so an exception from reading the business key escapes call()
        // rather than being returned.
        if(logger.isDebugEnabled()) {
            logger.debug("cmd starting,businessKey is {}",cmd.getBusinessKey());
        }
        try{
            IBpmProcInst inst = bpmProcInstService.startProcInst(cmd);
            // Only a non-empty instance is appended; a start that yields nothing leaves the list
            // unchanged and still returns null.
            if(BeanUtils.isNotEmpty(inst))
                list.add(inst);
        } catch (Exception e){
            return e;
        }
        return null;
    }
}
