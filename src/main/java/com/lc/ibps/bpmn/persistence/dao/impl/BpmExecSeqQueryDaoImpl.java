package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：执行路径 DAO实现
 * </pre>
 */
@Repository
public class BpmExecSeqQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecSeqPo> implements BpmExecSeqQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmExecSeqDaoImpl, taken from BpmExecSeqPo's class name.
        return BpmExecSeqPo.class.getName();
    }

	@Override
	public List<BpmExecSeqPo> findByTargetExecId(String targetExecId) {
		// This matches on the target execution id only; lookups from the source side use the two
		// methods below.
		return this.findByKey("findByTargetExecId", b().a("targetExecId", targetExecId).p());
	}

	@Override
	public List<BpmExecSeqPo> findBySrcExecId(String srcExecId) {
		// This matches on the source execution id.
		return this.findByKey("findBySrcExecId", b().a("srcExecId", srcExecId).p());
	}

	@Override
	public List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId) {
		// This matches on the source process execution id, which is a separate key from srcExecId.
		return this.findByKey("findBySrcProcExecId", b().a("srcProcExecId", srcProcExecId).p());
	}

}
