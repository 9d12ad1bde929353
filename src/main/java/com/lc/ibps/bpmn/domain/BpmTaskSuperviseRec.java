/*
 * Domain service for supervision-done detail records, built on AbstractDomain with a
 * setter-injected DAO, query DAO and repository. Besides the base persistence hooks it offers
 * delExpired, which asks the repository for expired rows and deletes each one through the
 * inherited delete.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务处理督办（已督办）明细 实体
 * </pre>
 */
@Service
public class BpmTaskSuperviseRec extends AbstractDomain<String, BpmTaskSuperviseRecPo> {
	private static final long serialVersionUID = 5465429230979619570L;
	private BpmTaskSuperviseRecDao bpmTaskSuperviseRecDao;
	private BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao;
	/**
	 * Used only for the expired-row lookup in delExpired.
	 */
	private BpmTaskSuperviseRecRepository bpmTaskSuperviseRecRepository;
	

	@Override
	protected void init() {
	}

	@Autowired
	public void setBpmTaskSuperviseRecDao(BpmTaskSuperviseRecDao bpmTaskSuperviseRecDao) {
		this.bpmTaskSuperviseRecDao = bpmTaskSuperviseRecDao;
	}
	
	@Autowired
	public void setBpmTaskSuperviseRecQueryDao(BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao) {
		this.bpmTaskSuperviseRecQueryDao = bpmTaskSuperviseRecQueryDao;
	}

	@Autowired
	public void setBpmTaskSuperviseRecRepository(BpmTaskSuperviseRecRepository bpmTaskSuperviseRecRepository) {
		this.bpmTaskSuperviseRecRepository = bpmTaskSuperviseRecRepository;
	}

	/**
	 * The base class uses the DAOs below for writes and queries respectively.
	 */
	@Override
	public Class<BpmTaskSuperviseRecPo> getPoClass() {
		return BpmTaskSuperviseRecPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmTaskSuperviseRecPo> getInternalQueryDao() {
		return bpmTaskSuperviseRecQueryDao;
	}

	@Override
	protected IDao<String, BpmTaskSuperviseRecPo> getInternalDao() {
		return bpmTaskSuperviseRecDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the ibps.bpm.running cache name with the other task domains.
		return "ibps.bpm.running";
	}
	/**
	 * 清理过期的数据。
	 */
	public void delExpired(){
		// Which rows count as expired is decided by the repository's findExpired; records are
		// removed one id at a time, and an empty list deletes nothing.
		List<BpmTaskSuperviseRecPo> list = bpmTaskSuperviseRecRepository.findExpired();
		for (BpmTaskSuperviseRecPo po : list) {
			delete(po.getId());
		}
	}
}
