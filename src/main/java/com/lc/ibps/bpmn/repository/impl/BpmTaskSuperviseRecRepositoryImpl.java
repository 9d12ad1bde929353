/*
 * Stores task supervision history records: it binds BpmTaskSuperviseRecPo to its query DAO under
 * the ibps.bpm.running cache name and adds lookups for expired records, per-task counts and a
 * user's latest record. The list lookups go through the inherited findByKey with a pair of
 * statement keys. The counts call the query DAO's countByKey directly and return its int.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务督办历史记录repository接口实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecRepositoryImpl extends AbstractRepository<String, BpmTaskSuperviseRecPo, BpmTaskSuperviseRec> implements BpmTaskSuperviseRecRepository {
	
	/**
	 * Set through the setter below; it is returned by getQueryDao and used directly by both count
	 * methods.
	 */
	private BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao;
	
	@Autowired
	public void setBpmTaskSuperviseRecQueryDao(BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao) {
		this.bpmTaskSuperviseRecQueryDao = bpmTaskSuperviseRecQueryDao;
	}
	
	@Override
	public Class<BpmTaskSuperviseRecPo> getPoClass() {
		return BpmTaskSuperviseRecPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseRecPo> getQueryDao() {
		return bpmTaskSuperviseRecQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public List<BpmTaskSuperviseRecPo> findExpired() {
		// No parameters are passed, so the find4Expired statement alone decides which records are
		// expired.
		List<BpmTaskSuperviseRecPo> list = findByKey("find4Expired", "findIds4Expired", null);
		return list;
	}
	
	@Override
	public int getAmountByUserTaskId(String taskId, String userId, int superviseType){
		int num = bpmTaskSuperviseRecQueryDao.countByKey("getAmountByUserTaskId", b().a("userId", userId).a("taskId", taskId).a("superviseType", superviseType).p());
		return num;
	}
	
	@Override
	public int getAmountByTaskId(String taskId, Short superviseType){
		// Reuses the getAmountByUserTaskId statement with userId left out, so the count covers
		// every user of the task; superviseType arrives here as a Short rather than the int used
		// above.
		int num = bpmTaskSuperviseRecQueryDao.countByKey("getAmountByUserTaskId", b().a("taskId", taskId).a("superviseType", superviseType).p());
		return num;
	}

	@Override
	public BpmTaskSuperviseRecPo getLastSuperviseRec(String bpmTaskId, String userId) {
		List<BpmTaskSuperviseRecPo> list = findByKey("findLastSuperviseRec", "findIds4LastSuperviseRec", b().a("taskId", bpmTaskId).a("userId", userId).p());
		// Only the first element is taken, so the statement's row order decides which record is
		// the last one; a null or empty result gives null.
		return BeanUtils.isNotEmpty(list) ? list.get(0) : null;
	}
	
}
