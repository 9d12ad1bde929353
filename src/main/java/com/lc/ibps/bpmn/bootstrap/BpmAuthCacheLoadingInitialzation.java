package com.lc.ibps.bpmn.bootstrap;

import com.lc.ibps.base.db.bootstrap.AbstractCacheLoadingInitializable;
import com.lc.ibps.bpmn.repository.BpmAgentConditionRepository;
import com.lc.ibps.bpmn.repository.BpmAgentDefRepository;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Loads authorization and agent data into region ibps.bpm.auth, one key per repository.
 */
@Component
public class BpmAuthCacheLoadingInitialzation extends AbstractCacheLoadingInitializable {
	private static final Logger logger = LoggerFactory.getLogger(BpmAuthCacheLoadingInitialzation.class);

	private BpmAuthRepository bpmAuthRepository;
	private BpmAuthDefRepository bpmAuthDefRepository;
	
	private BpmAgentRepository bpmAgentRepository;
	private BpmAgentDefRepository bpmAgentDefRepository;
	private BpmAgentConditionRepository bpmAgentConditionRepository;

	public BpmAuthCacheLoadingInitialzation() {
		if (logger.isDebugEnabled()) {
			logger.debug(this.getClass().getSimpleName() + " init...");
		}
	}
	
	@Autowired
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	@Autowired
	public void setBpmAuthDefRepository(BpmAuthDefRepository bpmAuthDefRepository) {
		this.bpmAuthDefRepository = bpmAuthDefRepository;
	}
	
	@Autowired
	public void setBpmAgentRepository(BpmAgentRepository bpmAgentRepository) {
		this.bpmAgentRepository = bpmAgentRepository;
	}

	@Autowired
	public void setBpmAgentDefRepository(BpmAgentDefRepository bpmAgentDefRepository) {
		this.bpmAgentDefRepository = bpmAgentDefRepository;
	}

	@Autowired
	public void setBpmAgentConditionRepository(BpmAgentConditionRepository bpmAgentConditionRepository) {
		this.bpmAgentConditionRepository = bpmAgentConditionRepository;
	}

	/**
	 * Shares order 12 with the definition and running-data loaders; only the Activiti loader
	 * returns a different value.
	 */
	@Override
	public int getOrder() {
		return 12;
	}

	@Override
	public String getType() {
		return "BpmAuthCacheLoading";
	}

	@Override
	protected String getRegion() {
		return "ibps.bpm.auth";
	}

	@Override
	public String getRegionName() {
		return "流程授权";
	}

	@Override
	protected void loading() {
		// Authorization data is loaded first, then the three agent repositories, each under its
		// own dotted key.
		loading(bpmAuthRepository, "bpm.auth");
		loading(bpmAuthDefRepository, "bpm.auth.define");
		
		loading(bpmAgentRepository, "bpm.agent");
		loading(bpmAgentDefRepository, "bpm.agent.define");
		loading(bpmAgentConditionRepository, "bpm.agent.condition");
	}
}
