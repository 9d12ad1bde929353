package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

/**
 * <pre>
 * 描述：审批意见 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmApproveDao extends IDao<String, BpmApprovePo> {

	/**
	 * 将实例的审批意见归档到历史表
	 */
	void archiveHistory(String procInstId);

	/**
	 * 批量写入历史审批意见
	 */
	void createHistory(List<BpmApprovePo> bpmApproveList);

	/**
	 * 删除实例列表的审批意见
	 */
	void delByInstList(List<String> instList);

	/**
	 * 更新待审批的意见状态
	 */
	void updStatusByWait(String procInstId, String nodeId, String status, String auditor);

	/**
	 * 更新待审批的意见状态（含意见）
	 */
	void updStatusByWait(String procInstId, String nodeId, String status, String auditor, String reason);

	/**
	 * 更新实例列表的审批意见状态
	 */
	void updStatusByInstList(List<String> list, NodeStatus status);

	/**
	 * 删除实例的审批意见
	 */
	void delByInstId(String instId);

}
