/*
 * Writes one slice of a pre-split list of pending-task records through BpmTaskPendding.createBatch
 * after installing a given context, so it can run as a task away from the caller. Each runner
 * reads only the batch at its own index findex in the shared list of batches.
 */
package com.lc.ibps.bpmn.runner;

import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BpmTaskPenddingRunner implements Callable<Void> {
	
	private final static Logger logger = LoggerFactory.getLogger(BpmTaskPenddingRunner.class);
	
	private final BpmTaskPendding bpmTaskPendding;
	private final ContextModelVo contextVo;
	private final List<List<BpmTaskPenddingPo>> batchList;
	private final int findex;
	
	public BpmTaskPenddingRunner(BpmTaskPendding bpmTaskPendding, ContextModelVo contextVo, List<List<BpmTaskPenddingPo>> batchList, int findex){
		this.bpmTaskPendding = bpmTaskPendding;
		this.contextVo = contextVo;
		this.batchList = batchList;
		this.findex = findex;
	}

	@Override
	public Void call() throws Exception {
		try {
			// The context is installed before the write so that createBatch runs with the
			// submitter's context rather than whatever this thread held before.
			ContextUtil.setContextVo(contextVo);
			if (logger.isDebugEnabled()) {
				logger.debug("Starting to update task pendding datas of {}.", findex);
			}
			// findex must be a valid index into batchList; otherwise get throws
			// IndexOutOfBoundsException, which is logged and rethrown below.
			this.bpmTaskPendding.createBatch(batchList.get(findex));
		} catch (Exception e) {
			logger.error("Error: {}", e.getMessage(), e);
			// Rethrown after logging, so whoever awaits this Callable sees the failure instead of
			// a normal null result.
			throw e;
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("Finish of update task pendding datas of {}.", findex);
			}
		}
		
		return null;
	}

}
