package com.lc.ibps.bpmn.api.service;

import java.util.List;

import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;

/**
 * 审批意见服务。
 *
 */
public interface BpmApprovalService {

	/**
	 * 会签批次的审批历史。
	 *
	 * @param batch 会签批次
	 * @return 审批意见
	 */
	List<IBpmTaskApproval> findSignApprovalHis(String batch);

	/**
	 * 按 ApprovalVo 更新审批意见。
	 *
	 * @param vo ApprovalVo
	 */
	void updateByVo(ApprovalVo vo);

	/**
	 * 补充审批人信息。
	 *
	 * @param list 审批意见
	 * @param isFilterSign 是否过滤会签
	 * @return 审批意见
	 */
	List<IBpmTaskApproval> setAuditorInfo(List<IBpmTaskApproval> list, Boolean isFilterSign);

	/**
	 * 审批历史（忽略首个跳过的节点）。
	 *
	 * @param procInstId 流程实例ID
	 * @param curUser 当前用户
	 * @return 审批意见
	 */
	List<IBpmTaskApproval> findApprovalHisIgnoreFirstSkip(String procInstId, String curUser);

}
