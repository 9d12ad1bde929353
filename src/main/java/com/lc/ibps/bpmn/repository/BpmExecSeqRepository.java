package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmExecSeq;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import java.util.List;

public interface BpmExecSeqRepository extends IRepository<String, BpmExecSeqPo, BpmExecSeq> {

	/**
	 * Three lookups, by target, by source and by source process execution id. Each returns a list,
	 * since one id can match several rows.
	 */
	List<BpmExecSeqPo> findByTargetExecId(String targetExecId);

	List<BpmExecSeqPo> findBySrcExecId(String srcExecId);

	List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId);
}
