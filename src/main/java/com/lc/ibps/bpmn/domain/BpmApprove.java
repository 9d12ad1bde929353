/*
 * Domain service for the approval records of process instances. Generic CRUD comes from
 * AbstractDomain through the DAOs and cache name supplied here. Most extra operations delegate
 * straight to BpmApproveDao for archiving, deleting and bulk status changes. updateByVo first
 * looks up a node's records in call-subprocess state through BpmApproveRepository, then completes
 * them one at a time through the base update. All three collaborators are setter-injected.
 */
package com.lc.ibps.bpmn.domain;

import java.util.Date;
import java.util.List;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveDao;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

/**
 * BpmApprove 领域对象
 */
@Service
public class BpmApprove extends AbstractDomain<String, BpmApprovePo> {

	private static final long serialVersionUID = 1L;

	private BpmApproveDao bpmApproveDao;
	private BpmApproveQueryDao bpmApproveQueryDao;

	@Autowired
	public void setBpmApproveDao(BpmApproveDao bpmApproveDao) {
		this.bpmApproveDao = bpmApproveDao;
	}

	@Autowired
	public void setBpmApproveQueryDao(BpmApproveQueryDao bpmApproveQueryDao) {
		this.bpmApproveQueryDao = bpmApproveQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	protected IDao<String, BpmApprovePo> getInternalDao() {
		return bpmApproveDao;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getInternalQueryDao() {
		return bpmApproveQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	private BpmApproveRepository bpmApproveRepository;

	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

	/**
	 * 将实例的审批记录归档到历史表
	 */
	public void archiveHistory(String procInstId) {
		bpmApproveDao.archiveHistory(procInstId);
	}

	public void delByInstId(String procInstId) {
		bpmApproveDao.delByInstId(procInstId);
	}

	/**
	 * A null or empty list returns here, so an empty list never reaches the DAO.
	 */
	public void delByInstList(List<String> instList) {
		if (BeanUtils.isEmpty(instList)) {
			return;
		}
		bpmApproveDao.delByInstList(instList);
	}

	/**
	 * 更新实例（节点）下所有待审批记录的状态
	 */
	public void updStatusByWait(String procInstId, String nodeId, String status, String auditor) {
		bpmApproveDao.updStatusByWait(procInstId, nodeId, status, auditor);
	}

	/**
	 * Same as the four-argument form, but it also hands a reason to the DAO.
	 */
	public void updStatusByWait(String procInstId, String nodeId, String status, String auditor, String reason) {
		bpmApproveDao.updStatusByWait(procInstId, nodeId, status, auditor, reason);
	}

	/**
	 * 更新历史表中的审批记录
	 */
	public void updateHis(BpmApprovePo po) {
		// Runs the named "updateHis" statement instead of the base update, so it targets the
		// history mapping rather than the live table.
		bpmApproveDao.updateByKey("updateHis", po);
	}

	/**
	 * 外部子流程结束：完成节点的调用子流程审批记录
	 */
	public void updateByVo(ApprovalVo vo) {
		// A missing vo or a blank instance ID is a no-op.
		if (vo == null || StringUtil.isBlank(vo.getInstId())) {
			return;
		}
		// Only records of this instance and node that are still in CALL_SUB_PROC status are
		// completed; vo's node ID is passed through unchecked.
		List<BpmApprovePo> list = bpmApproveRepository.findByInstNodeId(vo.getInstId(), vo.getNodeId(), NodeStatus.CALL_SUB_PROC.getKey());
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// One timestamp is shared by every matched record, so they all get the same completion
		// time.
		Date now = new Date();
		for (BpmApprovePo po : list) {
			// When vo carries no status, the records default to COMPLETE.
			po.setStatus(vo.getStatus() == null ? NodeStatus.COMPLETE.getKey() : vo.getStatus().getKey());
			po.setCompleteTime(now);
			// Duration is now minus creation time in milliseconds; for example, created at 1000
			// and completed at 6000 gives 5000. A record without a create time keeps its existing
			// duration.
			if (po.getCreateTime() != null) {
				po.setDurMs(now.getTime() - po.getCreateTime().getTime());
			}
			// Each record is saved separately, so n matches mean n update calls.
			update(po);
		}
	}
}
