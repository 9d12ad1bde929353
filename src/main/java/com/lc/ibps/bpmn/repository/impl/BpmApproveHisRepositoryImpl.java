/*
 * Reads approval history as BpmApprovePo through AbstractRepository, under the cache name
 * ibps.bpm.running and its own internal type BpmApproveHis. Each finder builds a parameter map
 * with b().a(...).p() and passes statement names to the inherited findByKey. Every finder except
 * findAllHis adds findHisByIds as a third name, and evict clears a second cache entry derived from
 * that same name.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程审批 仓库接口实现
 * </pre>
 */
@Repository
public class BpmApproveHisRepositoryImpl extends AbstractRepository<String, BpmApprovePo, BpmApprove> implements BpmApproveHisRepository {

	private BpmApproveQueryDao bpmApproveQueryDao;

	@Autowired
	public void setBpmApproveQueryDao(BpmApproveQueryDao bpmApproveQueryDao) {
		this.bpmApproveQueryDao = bpmApproveQueryDao;
	}

	@Override
	public Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getQueryDao() {
		return bpmApproveQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	@Override
	public String getInternalType() {
		return "BpmApproveHis";
	}
	@Override
	public List<BpmApprovePo> findAllHis() {
		return findByKey("queryHis", "queryHisIds", b().p());
	}

	@Override
	public List<BpmApprovePo> findHistoryByAuditor(String auditorId) {
		return findByKey("findHistoryByAuditor", "findHistoryByAuditor", "findHisByIds", b().a("auditorId", auditorId).p());
	}

	@Override
	public List<BpmApprovePo> queryHistorys(String procInstId) {
		List<BpmApprovePo> list = findByKey("queryHistorys", "queryIds4Historys", "findHisByIds", b().a("procInstId", procInstId).p());
		return list;
	}

	@Override
	public List<BpmApprovePo> findHisByInstIdOrSupId(String procInstId) {
		return findByKey("findHisByInstIdOrSupId", "findHisIdsByInstIdOrSupId", "findHisByIds", b().a("procInstId", procInstId).p());
	}

	/**
	 * Uses the same statements as the single-argument queryHistorys, with a sort value added to
	 * the parameter map.
	 */
	@Override
	public List<BpmApprovePo> queryHistorys(String procInstId, String sort) {
		List<BpmApprovePo> list = findByKey("queryHistorys", "queryIds4Historys", "findHisByIds",
				b().a("procInstId", procInstId).a("sort", sort).p());
		return list;
	}

	@Override
	public List<BpmApprovePo> findHisByInstNodeId(String instId, String nodeId,boolean isAuditorNull) {
		Map<String, Object> params = b().a("instId", instId).a("nodeId", nodeId).p();
		// The auditor key is added only when the flag is true. With isAuditorNull true the map
		// holds instId, nodeId and auditor=1; with false it holds only instId and nodeId.
		if (isAuditorNull) {
			params.put("auditor", 1);
		}
		List<BpmApprovePo> list = findByKey("findHisByInstNodeId", "findIds4HisByInstNodeId", "findHisByIds",params);
		return list;
	}

	@Override
	public List<BpmApprovePo> findHisByPinstDefId(String pinstId, String defId) {
		List<BpmApprovePo> list = findByKey("findHisByPinstDefId", "findIds4HisByPinstDefId", "findHisByIds",
				b().a("pinstId", pinstId).a("bpmnDefId", defId).p());
		return list;
	}


	@Override
	public void evict(String pk) {
		// The second key is derived from pk and findHisByIds, the name that every history finder
		// except findAllHis hands to findByKey. That name must stay in step with those calls, or
		// the matching cache entry would survive an evict.
		super.evict(pk);
		// 同时清除按历史查询方法缓存的条目
		super.evict(StringUtil.build(pk, "findHisByIds"));
	}
}
