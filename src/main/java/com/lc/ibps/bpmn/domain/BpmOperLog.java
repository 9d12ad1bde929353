/*
 * Spring domain service for process operation log records. It supplies the base class with its
 * entity class and DAOs and adds no business methods of its own.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程操作日志表业务对象
 * </pre>
 */
@Service
public class BpmOperLog extends AbstractDomain<String, BpmOperLogPo> {

	private static final long serialVersionUID = 8935623307248542895L;
	
	private BpmOperLogDao bpmOperLogDao;
	
	private BpmOperLogQueryDao bpmOperLogQueryDao;

	@Autowired
	public void setBpmOperLogDao(BpmOperLogDao bpmOperLogDao) {
		this.bpmOperLogDao = bpmOperLogDao;
	}

	@Autowired
	public void setBpmOperLogQueryDao(BpmOperLogQueryDao bpmOperLogQueryDao) {
		this.bpmOperLogQueryDao = bpmOperLogQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmOperLogPo> getPoClass() {
		return BpmOperLogPo.class;
	}

	@Override
	protected IQueryDao<String, BpmOperLogPo> getInternalQueryDao() {
		return bpmOperLogQueryDao;
	}

	@Override
	protected IDao<String, BpmOperLogPo> getInternalDao() {
		return bpmOperLogDao;
	}
	
	/**
	 * Reports false to the base class for its update-log switch, so updates to log records are
	 * themselves not logged.
	 */
	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}
}
