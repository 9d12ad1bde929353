/*
 * Computes the identities for one task with BpmIdentityUtil and stores them in a caller-supplied
 * map under the task id, after installing a given context. Runners handed the same map each add at
 * most one entry, for their own task.
 */
package com.lc.ibps.bpmn.runner;

import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * call returns null on success; an exception from the calculation propagates out of call and is
 * not returned as the result value.
 */
public class BpmTaskUpdateExecutorRunner implements Callable<Exception> {
	
	private final ContextModelVo contextVo;
	private final boolean forcedExtraction;
	private final BpmTaskPo bpmTask;
	private final Map<String, List<BpmIdentity>> realTimeUsersMap;
	
	public BpmTaskUpdateExecutorRunner(final ContextModelVo contextVo, final boolean forcedExtraction, final BpmTaskPo bpmTask, final Map<String, List<BpmIdentity>> realTimeUsersMap){
		this.contextVo = contextVo;
		this.forcedExtraction = forcedExtraction;
		this.bpmTask = bpmTask;
		this.realTimeUsersMap = realTimeUsersMap;
	}

	@Override
	public Exception call() throws Exception {
		// Set first because the identity calculation below runs under this context.
		ContextUtil.setContextVo(contextVo);
		
		List<BpmIdentity> bpmIdentities = BpmIdentityUtil.calcBpmIdentities(forcedExtraction, bpmTask);
		// An earlier entry for the same task id is overwritten.
		realTimeUsersMap.put(bpmTask.getId(), bpmIdentities);
		
		return null;
	}

}
