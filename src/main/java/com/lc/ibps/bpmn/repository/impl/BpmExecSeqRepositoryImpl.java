/*
 * Looks up execution sequence rows by target execution, source execution or source process
 * execution, each through the matching query DAO method. It supplies no cache name of its own,
 * unlike the other repositories in this package.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmExecSeq;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import com.lc.ibps.bpmn.repository.BpmExecSeqRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：执行路径表 处理实现类
 * </pre>
 */
@Repository
public class BpmExecSeqRepositoryImpl extends AbstractRepository<String,BpmExecSeqPo,BpmExecSeq> implements BpmExecSeqRepository {

	/**
	 * Spring sets it through the setter. getQueryDao and all three finders use it.
	 */
	private BpmExecSeqQueryDao bpmExecSeqQueryDao;

	@Autowired
	public void setBpmExecSeqQueryDao(BpmExecSeqQueryDao bpmExecSeqQueryDao) {
		this.bpmExecSeqQueryDao = bpmExecSeqQueryDao;
	}

	public Class<BpmExecSeqPo> getPoClass() {
		return BpmExecSeqPo.class;
	}

	@Override
	protected IQueryDao<String, BpmExecSeqPo> getQueryDao() {
		return bpmExecSeqQueryDao;
	}

	@Override
	public List<BpmExecSeqPo> findByTargetExecId(String targetExecId) {
		// Results come straight from the DAO and are not passed through transferPoList, which the
		// favorites repository uses.
		return bpmExecSeqQueryDao.findByTargetExecId(targetExecId);
	}

	@Override
	public List<BpmExecSeqPo> findBySrcExecId(String srcExecId) {
		return bpmExecSeqQueryDao.findBySrcExecId(srcExecId);
	}

	@Override
	public List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId) {
		return bpmExecSeqQueryDao.findBySrcProcExecId(srcProcExecId);
	}
}
