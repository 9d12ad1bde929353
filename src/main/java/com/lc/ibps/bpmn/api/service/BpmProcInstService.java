package com.lc.ibps.bpmn.api.service;

import java.util.List;

import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程实例服务。
 *
 */
public interface BpmProcInstService {

	/**
	 * 启动流程实例。
	 *
	 * @param procInstCmd 启动命令
	 * @return 流程实例
	 */
	IBpmProcInst startProcInst(ProcInstCmd procInstCmd);

	/**
	 * 批量启动流程实例。
	 *
	 * @param procInstCmds 启动命令
	 */
	void startProcInst(List<ProcInstCmd> procInstCmds);

	boolean suspendProcInst(String processInstId);

	boolean recoverProcInst(String processInstId);

	boolean suspendProcInst(String processInstId, boolean already, String cause);

	boolean recoverProcInst(String processInstId, boolean already, String cause);

	/**
	 * 按任务批量挂起流程实例。
	 *
	 * @param taskIds 任务ID，逗号分隔
	 * @return 是否成功
	 */
	boolean batchSuspendProcInst(String taskIds);

	void suspendProcInstInner(String taskId);

	void recoverProcInstInner(String taskId);

	boolean isSuspendByInst(String processInstId);

	/**
	 * 结束流程实例：删除待办、转历史。
	 *
	 * @param processInstId 流程实例ID
	 * @return 是否成功
	 */
	boolean endProcInst(String processInstId);

	IBpmProcInst getProcInst(String processInstId);

	IBpmProcInst getProcInstByBpmnInst(String bpmnInstId);

	/**
	 * 最顶层的流程实例（没有父实例时为本身）。
	 *
	 * @param instId 流程实例ID
	 * @return 流程实例
	 */
	IBpmProcInst getTopBpmProcInst(String instId);

}
