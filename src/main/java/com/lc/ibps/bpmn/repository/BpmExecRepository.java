/*
 * Declares the String-keyed repository for BpmExec execution records. It adds builders that
 * produce unsaved records from a task or an automatic node, each linked to a parent execution. It
 * also adds lookups by task, by instance with node and status, and backward and forward traversal
 * from an execution or target node returning ids or identities.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

public interface BpmExecRepository extends IRepository<String, BpmExecPo, BpmExec> {

	/** 由任务构造执行记录（未入库），带一条来自 parentExec 的路线 */
	BpmExecPo construct(IBpmTask bpmTask, BpmExecPo parentExec, String parentProcInstId);

	/**
	 * constructByAutoNode has three overloads that differ only in how the instance is given:
	 * through an IBpmTask, a BpmInstPo, or explicit definition and instance ids.
	 */
	BpmExecPo constructByAutoNode(IBpmNodeDefine node, IBpmTask bpmTask, BpmExecPo parentExec, String parentProcInstId);

	BpmExecPo constructByAutoNode(IBpmNodeDefine node, BpmInstPo inst, BpmExecPo parentExec, String parentProcInstId);

	BpmExecPo constructByAutoNode(IBpmNodeDefine node, String procDefId, String procInstId, BpmExecPo parentExec, String parentProcInstId);

	BpmExecPo getByTaskId(String taskId);

	/**
	 * Returns one record, while findByInstNodeStatus below takes the same inputs and returns every
	 * match; execStatus is a Short.
	 */
	BpmExecPo getFirstByInstNodeStatus(String procInstId, String nodeId, Short execStatus);

	List<BpmExecPo> findByInstNodeStatus(String procInstId, String nodeId, Short execStatus);

	/** 实例的初始执行记录（发起节点） */
	BpmExecPo getInit(String procInstId);

	/** 上一条执行记录 */
	BpmExecPo getPrevExec(String execId);

	/** 指定实例节点的最近一条指定状态的执行记录 */
	BpmExecPo getPrevProcExec(String procInstId, String nodeId, Short execStatus);

	/**
	 * Two ways into the same kind of list: from an execution id or from the current task id.
	 */
	List<BpmExecPo> findPrevSignExec(String execId);

	List<BpmExecPo> findPrevSignExecByCurrentTaskId(String taskId);

	/** 目标节点之后（含目标节点，includeSelf）的执行记录ID */
	List<String> findBehandExecIds(String procInstId, String targetNodeId, boolean includeSelf);

	/**
	 * findBehandNodeIds and findBehandTaskIds take the same four inputs and differ only in
	 * returning node ids or task ids.
	 */
	List<String> findBehandNodeIds(String execId, String procInstId, String targetNodeId, boolean includeSelf);

	List<String> findBehandTaskIds(String execId, String procInstId, String targetNodeId, boolean includeSelf);

	/**
	 * Returns BpmIdentity values for an execution id rather than execution records.
	 */
	List<BpmIdentity> findBpmIdentityById(String execId);

	/**
	 * The name says identity but the return type is a list of BpmExecPo.
	 */
	List<BpmExecPo> findBpmIdentityByIdNodeId(String procInstId, String nodeId);

}
