package com.lc.ibps.bpmn.bootstrap;

import com.lc.ibps.base.db.bootstrap.AbstractCacheLoadingInitializable;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Loads running process data into region ibps.bpm.running: approvals, instances with their
 * history, and tasks with their change, assignment, reminder and supervision records.
 */
@Component
public class BpmRunningCacheLoadingInitialzation extends AbstractCacheLoadingInitializable {
	private static final Logger logger = LoggerFactory.getLogger(BpmRunningCacheLoadingInitialzation.class);

	private BpmApproveRepository bpmApproveRepository;
	private BpmInstRepository bpmInstRepository;
	private BpmInstHisRepository bpmInstHisRepository;
	
	private BpmTaskRepository bpmTaskRepository;
	private BpmTaskChangeRepository bpmTaskChangeRepository;
	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;

	public BpmRunningCacheLoadingInitialzation() {
		if (logger.isDebugEnabled()) {
			logger.debug(this.getClass().getSimpleName() + " init...");
		}
	}
	
	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}
	
	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmTaskChangeRepository(BpmTaskChangeRepository bpmTaskChangeRepository) {
		this.bpmTaskChangeRepository = bpmTaskChangeRepository;
	}

	@Autowired
	public void setBpmTaskChangeAssignRepository(BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository) {
		this.bpmTaskChangeAssignRepository = bpmTaskChangeAssignRepository;
	}

	@Autowired
	public void setBpmTaskReminderRepository(BpmTaskReminderRepository bpmTaskReminderRepository) {
		this.bpmTaskReminderRepository = bpmTaskReminderRepository;
	}

	@Autowired
	public void setBpmTaskSuperviseRepository(BpmTaskSuperviseRepository bpmTaskSuperviseRepository) {
		this.bpmTaskSuperviseRepository = bpmTaskSuperviseRepository;
	}

	/**
	 * Shares order 12 with the authorization and definition loaders; only the Activiti loader
	 * returns a different value.
	 */
	@Override
	public int getOrder() {
		return 12;
	}

	@Override
	public String getType() {
		return "BpmRunningCacheLoading";
	}

	@Override
	protected String getRegion() {
		return "ibps.bpm.running";
	}

	@Override
	public String getRegionName() {
		return "流程运行数据";
	}

	@Override
	protected void loading() {
		// Eight repositories, each loaded under its own key with the bpm. prefix, in the order
		// listed; none passes a per-id callback.
		loading(bpmApproveRepository, "bpm.approve");
		loading(bpmInstRepository, "bpm.inst");
		loading(bpmInstHisRepository, "bpm.inst.his");
		loading(bpmTaskRepository, "bpm.task");
		loading(bpmTaskChangeRepository, "bpm.task.change");
		loading(bpmTaskChangeAssignRepository, "bpm.task.change.assign");
		loading(bpmTaskReminderRepository, "bpm.task.reminder");
		loading(bpmTaskSuperviseRepository, "bpm.task.supervise");
	}
}
