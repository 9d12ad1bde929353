package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import java.util.List;

/**
 * <pre>
 * 描述：Activiti 运行时执行表 操作对象，用作数据库操作
 * </pre>
 */
public interface ActExecutionDao extends IDao<String, ActExecutionPo> {

	/**
	 * 删除实例的运行时变量（ACT_RU_VARIABLE）；参数为引擎实例ID列表
	 */
	void delVarsByInstList(List<String> instList);

	/**
	 * 删除实例的候选人（ACT_RU_IDENTITYLINK）；参数为引擎实例ID列表
	 */
	void delCandidateByInstList(List<String> instList);

	/**
	 * 删除实例的运行时任务（ACT_RU_TASK）；参数为引擎实例ID列表
	 */
	void delTaskByByInstList(List<String> instList);

	/**
	 * 删除实例的事件订阅（ACT_RU_EVENT_SUBSCR）；参数为引擎实例ID列表
	 */
	void delEventSubByInstList(List<String> instList);

	/**
	 * 删除实例的历史变量（ACT_HI_VARINST）；参数为引擎实例ID列表
	 */
	void delHiVarByInstList(List<String> instList);

	/**
	 * 删除实例的历史候选人（ACT_HI_IDENTITYLINK）；参数为引擎实例ID列表
	 */
	void delHiCandidateByInstList(List<String> instList);

	/**
	 * 删除实例的历史任务（ACT_HI_TASKINST）；参数为引擎实例ID列表
	 */
	void delHiTaskByInstList(List<String> instList);

	/**
	 * 删除实例的历史节点（ACT_HI_ACTINST）；参数为引擎实例ID列表
	 */
	void delHiActInstByInstList(List<String> instList);

	/**
	 * 删除历史实例（ACT_HI_PROCINST）；参数为引擎实例ID列表
	 */
	void delHiProcinstByInstList(List<String> instList);

	/**
	 * 删除实例中指定节点上的执行（排除 notIncludeExecuteIds，逗号分隔）
	 */
	void delByInstIdExecNodeId(String bpmnInstId, List<String> nodeIds, String notIncludeExecuteIds);

}
