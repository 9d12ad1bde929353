/*
 * Spring domain service for notification recipient rows. It gives the base class its entity class
 * and DAOs, and BpmOperNotify uses its batch create to insert recipients.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：BPM流程消息提醒表业务对象
 * </pre>
 *
 */
@Service
public class BpmOperNotifyRecer extends AbstractDomain<String, BpmOperNotifyRecerPo> {

	private static final long serialVersionUID = -1806014704361647059L;
	
	private BpmOperNotifyRecerDao bpmOperNotifyRecerDao;
	
	private BpmOperNotifyRecerQueryDao bpmOperNotifyRecerQueryDao;

	@Autowired
	public void setBpmOperNotifyRecerDao(BpmOperNotifyRecerDao bpmOperNotifyRecerDao) {
		this.bpmOperNotifyRecerDao = bpmOperNotifyRecerDao;
	}

	@Autowired
	public void setBpmOperNotifyRecerQueryDao(BpmOperNotifyRecerQueryDao bpmOperNotifyRecerQueryDao) {
		this.bpmOperNotifyRecerQueryDao = bpmOperNotifyRecerQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmOperNotifyRecerPo> getPoClass() {
		return BpmOperNotifyRecerPo.class;
	}

	@Override
	protected IQueryDao<String, BpmOperNotifyRecerPo> getInternalQueryDao() {
		return bpmOperNotifyRecerQueryDao;
	}

	@Override
	protected IDao<String, BpmOperNotifyRecerPo> getInternalDao() {
		return bpmOperNotifyRecerDao;
	}
	
	/**
	 * Reports false to the base class for its update-log switch, so recipient updates are not
	 * logged.
	 */
	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}
}
