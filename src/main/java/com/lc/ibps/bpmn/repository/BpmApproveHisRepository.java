/*
 * Declares a repository that reuses the BpmApprove domain type and the BpmApprovePo entity. It
 * adds list queries by auditor, by process instance, by instance and node, and by instance plus
 * definition id.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import java.util.List;

public interface BpmApproveHisRepository extends IRepository<String, BpmApprovePo, BpmApprove> {

	List<BpmApprovePo> findAllHis();

	List<BpmApprovePo> findHistoryByAuditor(String auditorId);

	List<BpmApprovePo> queryHistorys(String procInstId);

	List<BpmApprovePo> findHisByInstIdOrSupId(String procInstId);

	/**
	 * Overload of queryHistorys that also takes a sort string; the one-argument form takes no
	 * ordering parameter.
	 */
	List<BpmApprovePo> queryHistorys(String procInstId, String sort);

	/**
	 * The boolean isAuditorNull is a third filter beside the instance and node ids.
	 */
	List<BpmApprovePo> findHisByInstNodeId(String instId, String nodeId,boolean isAuditorNull);

	List<BpmApprovePo> findHisByPinstDefId(String pinstId, String defId);
}
